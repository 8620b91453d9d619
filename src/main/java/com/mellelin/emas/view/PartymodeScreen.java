/*
 * Shows the renderers that can join party mode as a list, with a status icon and text plus
 * end-party and mute-all buttons, and passes every user action to a PartymodeController. The
 * controller is created once in onCreate and is handed this fragment. It is started in onResume
 * and stopped in onPause. The public setters update the status area, the two buttons and the list.
 * Each row control carries its list position as a tag, and its listener uses that tag with getItem
 * to find the renderer to act on.
 */
package com.mellelin.emas.view;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.PartymodeController;
import com.mellelin.emaslib.middleware.AAMUPnPMediaRenderer;

import java.util.List;

/**
 * Acts as a TabChangeListener only formally: beforeTabChanged below does nothing.
 */
public class PartymodeScreen extends ListFragment implements TabChangeListener {
    
    ImageView mPartymodeStatusImage;
    TextView mPartymodeStatusText;
    Button mEndPartymodeButton;
    Button mMuteAllButton;
    
    PartymodeController mController;
    PartymodeAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created before any view exists, so a setter called before onViewCreated would find the
        // view fields still null.
        mController = new PartymodeController(this);
        
        // The adapter starts empty and is filled only by setRendererList.
        mAdapter = new PartymodeAdapter(getActivity(), R.layout.partymode_list_item);
        setListAdapter(mAdapter);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.partymode, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // These lookups must happen before any setter runs, because the setters write straight
        // into these fields.
        mPartymodeStatusImage = (ImageView)view.findViewById(R.id.pmStatusIcon);
        mPartymodeStatusText = (TextView)view.findViewById(R.id.pmStatusText);
        
        mEndPartymodeButton = (Button)view.findViewById(R.id.btnEndPartymode);
        mEndPartymodeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mController.endPartymode();
            }
        });
        
        
        mMuteAllButton = (Button)view.findViewById(R.id.btnMuteAll);
        mMuteAllButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The tag is the Boolean stored by setMuteAllButton, so that method has to run
                // before this button is clicked.
                mController.muteAll((Boolean)v.getTag());
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The title is set on every resume, so coming back to this fragment restores it.
        getActivity().setTitle(getString(R.string.partymode_title));
        
        // Starting here and stopping in onPause keeps the controller running only while the
        // fragment is in the foreground.
        mController.start();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        mController.stop();
    }
    
    /**
     * Maps state codes to the status area: 0 shows the plain icon with empty text, 1 shows "not
     * active", 2 shows the client icon and 3 shows the master icon. Any other value leaves the
     * current display as it is.
     */
    public void setPartymodeIndicator(int state) {
        switch (state) {
        case 0:
            mPartymodeStatusImage.setImageResource(R.drawable.ic_menu_party);
            mPartymodeStatusText.setText("");
            break;
            
        case 1:
            mPartymodeStatusImage.setImageResource(R.drawable.ic_menu_party);
            mPartymodeStatusText.setText(R.string.partymode_status_not_active);
            break;
            
        case 2:
            mPartymodeStatusImage.setImageResource(R.drawable.ic_menu_party_active_client);
            mPartymodeStatusText.setText(R.string.partymode_status_client);
            break;
            
        case 3:
            mPartymodeStatusImage.setImageResource(R.drawable.ic_menu_party_active_master);
            mPartymodeStatusText.setText(R.string.partymode_status_master);
            break;
            
        default:
            // NO NOTHING
            break;
        }
    }
    
    /**
     * Replaces the whole list with the given renderers, so an empty list clears the rows.
     */
    public void setRendererList(List<AAMUPnPMediaRenderer> renderers) {
        mAdapter.clear();
        for (AAMUPnPMediaRenderer renderer : renderers) {
            mAdapter.add(renderer);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    public void setEndPartymodeEnabled(boolean enabled) {
        mEndPartymodeButton.setEnabled(enabled);
    }
    
    public void setEndPartymodeText(int resId) {
        mEndPartymodeButton.setText(resId);
    }
    
    public void setMuteAllEnabled(boolean enabled) {
        mMuteAllButton.setEnabled(enabled);
    }
    
    /**
     * The label and the tag are inverted. If setUnmute is true, the button reads "unmute all" and
     * its tag is false, so a click calls muteAll(false). If setUnmute is false, it reads "mute
     * all" and a click calls muteAll(true).
     */
    public void setMuteAllButton(boolean setUnmute) {
        mMuteAllButton.setText(setUnmute ? R.string.partymode_btn_unmute_all
                : R.string.partymode_btn_mute_all);
        mMuteAllButton.setTag(Boolean.valueOf(!setUnmute));
    }
    
    /**
     * Renders one row per renderer and recycles row views through PartyViewHolder, so listeners
     * are wired once per row view, not once per bind.
     */
    private class PartymodeAdapter extends ArrayAdapter<AAMUPnPMediaRenderer> {
        
        int mViewResourceId;
        LayoutInflater mInflater;
        
        public PartymodeAdapter(Context context, int viewResourceId) {
            super(context, viewResourceId);
            mViewResourceId = viewResourceId;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            
            // Listeners are attached only when a row is first inflated, so the position tags below
            // are rewritten on every bind. That lets a recycled row act on its current renderer.
            AAMUPnPMediaRenderer renderer = getItem(position);
            PartyViewHolder holder = getViewHolder(v);
            
            // The checkbox reflects whether the renderer is currently a party client.
            holder.mPmActiveIndicator.setChecked(renderer.isClient());
            
            holder.mPmActiveIndicator.setTag(Integer.valueOf(position));
            
            holder.mRendererName.setText(renderer.getName());
            
            holder.mVolumeBar.setEnabled(renderer.isCanControlVolume());
            // Max is set before progress because SeekBar clamps progress to the current max. For
            // example, with an old max of 20, a volume of 35 would otherwise be cut to 20.
            holder.mVolumeBar.setMax(renderer.getMaxVolume());
            holder.mVolumeBar.setProgress(renderer.getVolume());
            holder.mVolumeBar.setTag(Integer.valueOf(position));
            
            // The minus and mute buttons swap places. A muted renderer shows the mute button,
            // which unmutes on tap, and an unmuted one shows minus.
            holder.mVolumeMinusBtn.setVisibility(renderer.isMute() ? View.INVISIBLE : View.VISIBLE);
            holder.mVolumeMinusBtn.setTag(Integer.valueOf(position));
            
            holder.mMuteBtn.setVisibility(renderer.isMute() ? View.VISIBLE : View.INVISIBLE);
            holder.mMuteBtn.setTag(Integer.valueOf(position));
            
            holder.mVolumePlusBtn.setTag(Integer.valueOf(position));
            
            return holder.mRow;
        }
        
        private PartyViewHolder getViewHolder(View v) {
            PartyViewHolder holder;
            
            if (v == null) {
                // With a null parent, the row root's layout params from the XML are not applied.
                View rowView = mInflater.inflate(mViewResourceId, null);
                holder = new PartyViewHolder();
                
                holder.mRow = rowView;
                
                holder.mPmActiveIndicator = (CheckBox)rowView.findViewById(R.id.pmActiveIndicator);
                holder.mRendererName = (TextView)rowView.findViewById(R.id.rendererName);
                holder.mVolumeBar = (SeekBar)rowView.findViewById(R.id.volumeBar);
                holder.mMuteBtn = rowView.findViewById(R.id.btnMute);
                holder.mVolumeMinusBtn = rowView.findViewById(R.id.btnVolumeMinus);
                holder.mVolumePlusBtn = rowView.findViewById(R.id.btnVolumePlus);
                holder.mCurrentVolume = (TextView)rowView.findViewById(R.id.currentVolume);
                
                holder.mPmActiveIndicator.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // After the controller call, a full refresh rebinds the checkbox from
                        // renderer.isClient(), so it shows the real state, not just the local
                        // toggle.
                        mController
                                .addRendererToParty(getItem(((Integer)v.getTag()).intValue()));
                        notifyDataSetChanged();
                    }
                });
                
                initVolume(holder);
                
                // The holder is stored on the row view itself; that is how the else branch gets it
                // back for a recycled view.
                rowView.setTag(holder);
            } else {
                holder = (PartyViewHolder)v.getTag();
            }
            return holder;
        }
        
        /**
         * While the volume bar is dragged, the plus button is swapped for a live numeric readout.
         * On release, the controller decides the final volume.
         */
        private void initVolume(final PartyViewHolder holder) {
            holder.mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int volumeAdjusted = mController.stopVolumeTracking(getItem(((Integer)seekBar
                            .getTag()).intValue()), seekBar.getProgress());
                    // The controller's adjusted value replaces where the user let go. This
                    // programmatic change is skipped by the fromUser check below.
                    seekBar.setProgress(volumeAdjusted);
                    holder.mVolumePlusBtn.setVisibility(View.VISIBLE);
                    holder.mCurrentVolume.setVisibility(View.INVISIBLE);
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mController.startVolumeTracking(getItem(((Integer)seekBar.getTag())
                            .intValue()));
                    holder.mVolumePlusBtn.setVisibility(View.INVISIBLE);
                    holder.mCurrentVolume.setVisibility(View.VISIBLE);
                    holder.mCurrentVolume.setText(Integer
                            .toString(holder.mVolumeBar.getProgress()));
                }
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags reach the controller. setProgress calls from getView and
                    // onStopTrackingTouch would otherwise send the volume straight back.
                    if (fromUser) {
                        mController.setVolumeProgress(getItem(((Integer)seekBar.getTag())
                                .intValue()), progress);
                        holder.mCurrentVolume.setText(Integer
                                .toString(holder.mVolumeBar.getProgress()));
                    }
                }
            });
            
            holder.mMuteBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mController.volumeUnmute(getItem(((Integer)v.getTag()).intValue()));
                }
            });
            
            holder.mVolumeMinusBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mController.volumeMinus(getItem(((Integer)v.getTag()).intValue()));
                }
            });
            
            holder.mVolumeMinusBtn.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the minus click handler does not
                    // also fire.
                    mController.volumeMute(getItem(((Integer)v.getTag()).intValue()));
                    return true;
                }
            });
            
            holder.mVolumePlusBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mController.volumePlus(getItem(((Integer)v.getTag()).intValue()));
                }
            });
        }
        
        /**
         * Caches one row's views so recycled rows skip findViewById.
         */
        class PartyViewHolder {
            View mRow;
            
            CheckBox mPmActiveIndicator;
            TextView mRendererName;
            SeekBar mVolumeBar;
            View mMuteBtn;
            View mVolumeMinusBtn;
            View mVolumePlusBtn;
            TextView mCurrentVolume;
        }
    }

    /**
     * No work is needed before a tab switch.
     */
    @Override
    public void beforeTabChanged() {
    }
}
