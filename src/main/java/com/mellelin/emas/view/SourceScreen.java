/*
 * Lists the available music sources in a fragment and passes the user's choices to a
 * SourceController. The controller pushes data in through updateSourceList, setEmptyText,
 * setProgressIndicator and setDarkMode. Each row is built by getSourceRowView from the shared
 * mSourceList. Tapping a row selects that source by its position. A long press opens a context
 * menu whose items depend on what the source supports: rename, playqueue clear/save/load, or
 * automemory. The options menu offers power on and off. The context menu is registered only
 * between onResume and onPause.
 */
package com.mellelin.emas.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.SourceController;
import com.mellelin.emas.util.SourceImageProvider;
import com.mellelin.emas.view.dialog.AlertDialogFragment;
import com.mellelin.emas.view.dialog.RenameDialog;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.AAMSourceBluetooth;
import com.mellelin.emaslib.middleware.AAMSourcePlayqueue;

import java.util.List;

/**
 * Source selection screen fragment, contained in {@link MainScreen}.
 */
public class SourceScreen extends BaseMainScreeenFragment implements TabChangeListener {

    /**
     * Request code for the permissions needed by my files playback.
     */
    public final static int PERMISSION_REQUEST_MY_FILES = 1;

    /**
     * Built from the host activity in onCreate. Used only to inflate new list rows.
     */
    LayoutInflater mInflater;
    ListView mListView;
    View mRootView;
    /**
     * The list last given to updateSourceList. The adapter, both click listeners and the context
     * menu all index this same list by row position. It is null until the first update.
     */
    List<AAMSource> mSourceList;
    /**
     * The same object is returned from constructController, so this fragment and its base class
     * work with one controller.
     */
    SourceController mController;
    TextView mEmptyTextView;
    SourceImageProvider mSourceImageProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        // Supplies the icon resource for each row in getSourceRowView.
        mSourceImageProvider = EmasApplication.getUiFactory().getSourceImageProvider();
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for the power items.
        setHasOptionsMenu(true);
    }
    
    @Override
    protected BaseController constructController() {
        mController = EmasApplication.getUiFactory().getSourceController(this);
        return mController;
    }
    
    @Override
    protected void constructAdditionalControllers() {
        super.constructAdditionalControllers();
        // The base version runs first. Then the inherited playqueue store controller is put into
        // async mode.
        mPlayqueueStoreController.forceAsyncMode();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.source, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(new SourceAdapter());
        mEmptyTextView = (TextView) view.findViewById(android.R.id.empty);
        // When the adapter has no rows, the list hides itself and shows this text view instead.
        // setEmptyText changes its message.
        mListView.setEmptyView(mEmptyTextView);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the context menu does not open. This
                // happens only for a source that supports none of renaming, playqueue actions and
                // automemory, which would otherwise get a menu with just its header. Example: a
                // source with automemory support returns false, and the menu opens with the
                // automemory item.
                AAMSource source = mSourceList.get(position);
                return !source.isCustomizableNameSupported()
                        && !(source instanceof AAMSourcePlayqueue)
                        && !source.isAutomemorySupported();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row position is passed on. It matches the index into the list last
                // given to updateSourceList.
                mController.selectSource(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        getActivity().setTitle(getString(R.string.source_title));
        // Registration is undone in onPause, so long presses open menus only while the fragment is
        // resumed.
        this.registerForContextMenu(mListView);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.unregisterForContextMenu(mListView);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The controller receives every configuration change this fragment gets.
        mController.onConfigurationChanged(newConfig);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.source, menu);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both visibilities are asked from the controller each time the menu is prepared, so they
        // follow its current answers without rebuilding the menu.
        menu.findItem(R.id.power_on)
                .setVisible(mController.isPowerOnVisible());
        menu.findItem(R.id.power_off)
                .setVisible(mController.isPowerOffVisible());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Power items are handled here and consumed. Any other item goes to the base class.
        switch (item.getItemId()) {
        case R.id.power_on:
            mController.powerOn();
            return true;
        case R.id.power_off:
            mController.powerOff();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // Opening the menu is reported to the controller as user activity before the menu is
        // filled.
        mController.userActivity();
        
        // Init the menu
        menu.setHeaderTitle(R.string.choose_action);
        
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu info gives the pressed row's position into mSourceList. The three checks below
        // are independent, so one source can receive several groups of items.
        final AAMSource aSource = mSourceList.get(adapterMenuInfo.position);
        
        if (aSource.isCustomizableNameSupported()) {
            addRenameMenuItem(menu, aSource);
        }

        if (aSource instanceof AAMSourcePlayqueue) {
            addPlayqueueMenuItems(menu);
        }
        
        if (aSource.isAutomemorySupported()) {
            addAutomemoryMenuItem(menu, aSource);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Only the inflated playqueue items arrive here. The rename and automemory items have
        // their own listeners that return true, and that keeps the click from reaching this
        // method.
        switch (menuItem.getItemId()) {
        case R.id.playqueueClear:
            mController.playqueueClear();
            return true;
        case R.id.playqueueSave:
            savePlayqueue();
            return true;
        case R.id.playqueueLoad:
            loadPlayqueue();
            return true;
        default:
            return super.onContextItemSelected(menuItem);
        }
    }

    private void addRenameMenuItem(ContextMenu menu, final AAMSource aSource) {
        // Added without an item ID, so its action is bound only by the listener below.
        MenuItem renameItem = menu.add(R.string.rename_item);
        renameItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            // The host activity is cast to DialogProviderInterface, so this item works only inside
            // an activity implementing it. The dialog opens prefilled with the source's current
            // custom name.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((DialogProviderInterface) getActivity()).showRenameDialog(
                        R.string.rename_item, aSource.getCustomName(),
                        new RenameDialog.RenameDialogListener() {
                            @Override
                            public void onRenameDialogCanceled() {}
                            @Override
                            public void onNewName(String newName) {
                                // Only a confirmed name reaches the controller, together with the
                                // source captured when the menu was built. Cancelling does
                                // nothing.
                                mController.renameSource(aSource, newName);
                            }
                        });        
                return true;
            }
        });
    }

    private void addAutomemoryMenuItem(ContextMenu menu, final AAMSource aSource) {
        MenuItem automemoryItem = menu.add(R.string.source_menu_automemory);
        automemoryItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Starts automemory directly on the source object, without going through the
                // controller.
                aSource.startAutomemory();
                return true;
            }
        });        
    }
    
    private void addPlayqueueMenuItems(ContextMenu menu) {
        // Inflating adds the three playqueue items to this same menu. Each item is then shown only
        // if the controller allows that action, and is titled with the playqueue source name
        // formatted into its string.
        getActivity().getMenuInflater().inflate(R.menu.source_playqueue, menu);
        menu.findItem(R.id.playqueueClear).setVisible(mController.isPlayqueueClearPossible());
        menu.findItem(R.id.playqueueClear).setTitle(
                getString(R.string.playqueue_clear, BaseController.getPlayqueueSourceName()));

        menu.findItem(R.id.playqueueSave).setVisible(mController.isPlayqueueSavePossible());
        menu.findItem(R.id.playqueueSave).setTitle(
                getString(R.string.playqueue_save, BaseController.getPlayqueueSourceName()));

        menu.findItem(R.id.playqueueLoad).setVisible(mController.isPlayqueueLoadPossible());
        menu.findItem(R.id.playqueueLoad).setTitle(
                getString(R.string.playqueue_load, BaseController.getPlayqueueSourceName()));
    }

    /** 
     * Update the list of music sources available.
     *  
     * @param itemList The list of sources.
     */
    public void updateSourceList(List<AAMSource> itemList) {
        // The list is kept by reference, not copied, and the adapter is told to redraw from it.
        // The title is set again, as in onResume.
        mSourceList = itemList;
        ((SourceAdapter) mListView.getAdapter()).notifyDataSetChanged();
        ((MainScreen) getActivity()).setTitle(getString(R.string.source_title));
    }
    
    /**
     * Set the error empty text. 
     * @param messageId
     */
    public void setEmptyText(int messageId) {
        ((TextView) mListView.getEmptyView()).setText(messageId);
    }
    
    /**
     * Set the error empty text. 
     * @param message
     */
    public void setEmptyText(String message) {
        ((TextView) mListView.getEmptyView()).setText(message);
    }
    
    public void onMyFilesPermissionsGranted() {
        // Once the permissions for my files are granted, the media server is started first and
        // then the my-files source is selected.
        mController.startMediaServer();
        mController.selectMyFilesSource();
    }
    
    public void onMyFilesPermissionsDenied() {
        // Without the permissions nothing is selected. An alert explains the refusal instead.
        AlertDialogFragment.newInstance(
                R.string.play_my_files_permissions_denied_title,
                R.string.play_my_files_permissions_denied_message)
                .show(getFragmentManager(), null);
    }
    
    protected View getSourceRowView(AAMSource aSource, View convertView) {
        // A recycled row is reused as it is. Only a null convertView inflates a new row, without a
        // parent.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.source_list_item, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.text);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

        textView.setText(aSource.getCustomName());
        imageView.setImageResource(mSourceImageProvider.getSourceImage(aSource));

        // A content-available value of 1 greys the name. Any other value uses the primary_font
        // colour list, so a recycled row never keeps the grey of the source it showed before.
        if (aSource.getContentAvailable() == 1) {
            textView.setTextColor(Color.GRAY);
        } else {
            textView.setTextColor(getResources().getColorStateList(R.color.primary_font));
        }

        // Both buttons are set on every call, hidden ones included, because a recycled row may
        // still show the previous source's buttons.
        initEjectButton((ImageButton) convertView.findViewById(R.id.eject), aSource);
        initDisconnectButton((ImageButton) convertView.findViewById(R.id.disconnect), aSource);

        return convertView;
    }

    /**
     * Adapter over mSourceList. Rows come from getSourceRowView, and item IDs are simply the
     * positions.
     */
    private class SourceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list, before the first updateSourceList, counts as no rows, so the empty view
            // shows.
            return (mSourceList != null) ? mSourceList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mSourceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AAMSource aSource = mSourceList.get(position);
            return getSourceRowView(aSource, convertView);
        }
    }
    
    private void initEjectButton(ImageButton button, final AAMSource aSource) {
        // The controller decides visibility for each source. The button is made non-focusable so
        // that a focusable child does not stop the list row from receiving item clicks.
        if (mController.isEjectButtonVisible(aSource)) {
            button.setVisibility(View.VISIBLE);
            button.setFocusable(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.eject(aSource);
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void initDisconnectButton(ImageButton button, AAMSource aSource) {
        // The disconnect button appears only for a Bluetooth source that reports itself connected.
        // Every other case falls through to hiding it.
        if (aSource instanceof AAMSourceBluetooth) {
            final AAMSourceBluetooth bluetoothSource = (AAMSourceBluetooth) aSource;
            if (bluetoothSource.isConnected()) {
                button.setVisibility(View.VISIBLE);
                button.setFocusable(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disconnects through the source object captured when the row was bound.
                        bluetoothSource.disconnectDevice();
                    }
                });
                return;
            }
        }
        
        button.setVisibility(View.GONE);
    }

    public void setProgressIndicator(boolean display) {
        // Uses the activity's indeterminate progress indicator.
        getActivity().setProgressBarIndeterminateVisibility(display);
    }
    
    @Override
    public void beforeTabChanged() {
        // Nothing to do
    }

    public void setDarkMode(boolean darkMode) {
        // Dark mode gives white empty text on a black root. Light mode gives black text over a
        // transparent root.
        mEmptyTextView.setTextColor(darkMode ? Color.WHITE : Color.BLACK);
        mRootView.setBackgroundColor(darkMode ? Color.BLACK : Color.TRANSPARENT);
    }
}
