/*
 * Shows a browsable list of rows as an Android fragment and hands every user action to a
 * BrowseController, which in turn pushes list data, titles, progress and empty-text changes back
 * through the public update methods. The inner BrowseAdapter holds the row list, the reorder-mode
 * flags and an LRU cache of album art keyed by row number. Row positions in the adapter are
 * 0-based, but the controller is always given 1-based row numbers, so each hand-off adds one.
 * Context and options menus are rebuilt from controller capability checks each time they open.
 * Dialogs are shown and dismissed by fragment tag.
 */
package com.mellelin.emas.view;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.BrowseAddAllController;
import com.mellelin.emas.controller.BrowseController;
import com.mellelin.emas.controller.LongOperationController;
import com.mellelin.emas.util.BrowseImageProvider;
import com.mellelin.emas.util.ContextMenuTextAppearance;
import com.mellelin.emas.view.dialog.BrowseListInfoDialog;
import com.mellelin.emas.view.dialog.FilterDialog;
import com.mellelin.emas.view.dialog.RenameDialog;
import com.mellelin.emas.view.dialog.SearchDialog;
import com.mellelin.emas.view.widget.CustomDragSortController;
import com.mellelin.emas.view.widget.CustomDragSortListView;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;
import com.mellelin.emaslib.middleware.AAMRowMetadataInfo;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.util.Log;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class BrowseScreen extends BaseMainScreeenFragment implements TabChangeListener {
    /**
     * Fragment-manager tags; doCancelDialog looks dialogs up by these same strings, so showing and
     * cancelling must use the same constant.
     */
    private static final String DIALOG_FILTER = "filter";

    private static final String DIALOG_SEARCH = "search";

    private static final String DIALOG_LIST_INFO = "list_info";

    protected CustomDragSortListView mListView;

    /**
     * Created in onCreate and attached to the list in onViewCreated; it owns the row data, reorder
     * state and album-art cache.
     */
    protected BrowseAdapter mBrowseAdapter;

    private BrowseImageProvider mBrowseImageProvider;

    /**
     * Set by onControllerCreated from whatever constructController returned, so it is null until
     * the base class has gone through that step.
     */
    protected BrowseController mController;

    /**
     * Separate controller for the add-all long operation; its completion listener hands control
     * back to mController.
     */
    protected BrowseAddAllController mAddAllController;

    /**
     * Spinner view toggled by showBrowseProgress with a short delay.
     */
    private View mBrowseProgressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the controller only when rows are drawn or art is evicted, so it can be built
        // before the controller exists.
        mBrowseAdapter = new BrowseAdapter(getActivity());
        mBrowseImageProvider = EmasApplication.getUiFactory().getBrowseImageProvider();
        setHasOptionsMenu(true);
    }

    @Override
    protected BrowseController constructController() {
        return EmasApplication.getUiFactory().getBrowseController(this);
    }

    @Override
    protected void onControllerCreated(BaseController controller) {
        super.onControllerCreated(controller);
        mController = (BrowseController) controller;
    }

    @Override
    protected void constructAdditionalControllers() {
        super.constructAdditionalControllers();

        LongOperationController.OnLongOperationCompleteListener listener = new LongOperationController.OnLongOperationCompleteListener() {
            @Override
            public void onLongOperationComplete() {
                // Once the add-all operation finishes, control returns to the browse controller.
                switchController(mController);
            }
        };
        mAddAllController = new BrowseAddAllController((DialogProviderInterface) getActivity(), listener);
    }

    @Override
    public BrowseController getController() {
        return mController;
    }

    public BrowseAddAllController getAddAllController() {
        return mAddAllController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.browse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (CustomDragSortListView) view.findViewById(android.R.id.list);
        // Drag-and-drop, the empty view and item clicks are all wired to this one list.
        mListView.setAdapter(mBrowseAdapter);

        mListView.setEmptyView(view.findViewById(R.id.empty));
        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty placeholder is reported to the controller, which decides what
                // the tap means.
                mController.emptyClicked();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Called on every scroll step, not only when scrolling stops, so the controller
                // always knows which positions are on screen.
                mController.listScrolled(firstVisibleItem, visibleItemCount);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row may be null if it has not been loaded yet; the controller receives it as
                // is.
                AAMInfoSingleRow row = (AAMInfoSingleRow) mBrowseAdapter.getItem(position);
                mController.selectRow(row);
            }
        });

        mListView.setDragListener(new DragSortListView.DragListener() {
            @Override
            public void drag(int from, int to) {
                // Dragging only counts as user activity; the data is not changed until the drop.
                mController.userActivity();
            }
        });
        mListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // The local list is reordered first so the UI matches at once, then the controller
                // gets 1-based numbers: a drag from position 0 to position 2 becomes moveRow(1,
                // 3).
                mBrowseAdapter.move(from, to);
                mController.moveRow(from + 1, to + 1);
            }
        });

        // The same object manages the floating drag view and handles touches, with drags started
        // from each row's drag_handle view.
        CustomDragSortController controller = new CustomDragSortController(mListView, R.id.drag_handle, 0, 1);
        mListView.setFloatViewManager(controller);
        mListView.setOnTouchListener(controller);

        mBrowseProgressView = view.findViewById(R.id.browse_progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed again in onPause, so long-presses do nothing
        // when the screen is in the background.
        registerForContextMenu(mListView);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForContextMenu(mListView);
        // Leaving the screen ends reorder mode, so rows come back without drag or
        // delete handles.
        setReorderMode(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // When the controller does not support context menus, nothing is added and no menu
        // appears.
        if (!mController.isContextMenuSupported()) {
            return;
        }

        super.onCreateContextMenu(menu, v, menuInfo);
        mController.userActivity();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AAMInfoSingleRow row = (AAMInfoSingleRow) mBrowseAdapter.getItem(info.position);
        // Header and items are added only after a loaded row is found.
        if (row == null) {
            return; // Row not loaded yet
        }

        menu.setHeaderTitle(R.string.choose_action);

        int rowNumber = row.getRowNumber();

        // Per-row actions are offered only for rows that can be selected and that are browsable or
        // playable. This is the same rule updateTextColor uses to grey out rows.
        if (!row.isNoselect() && (row.isBrowsable() || row.isPlayable())) {
            if (mController.isRenameSupported()) {
                constructRenameMenuItem(menu, row);
            }
            if (mController.isDeleteSupported()) {
                constructDeleteMenuItem(menu, rowNumber);
            }
            if (mController.isSelectAndPlayRowSupported()) {
                constructSelectAndPlayRowMenuItem(menu, rowNumber);
            }
            constructBrowseAddMenuItems(menu, rowNumber);
            constructAddAtPositionMenuItems(menu, rowNumber);
            if (mController.isAddToPlayqueueAllowedForRow(row)) {
                constructAddToPlayqueueMenuItems(row, menu);
            }
        }
        // The clear-all entry does not depend on the chosen row, so it is offered even for rows
        // that can't be selected.
        if (mController.isDeleteSupported() || mController.isClearListSupported()) {
            constructDeleteAllMenuItem(menu);
        }
        if (mController.isPlayqueueSource()) {
            constructPlayqueueMenuItems(menu);
        }
        if (row.getItemActions() != null) {
            constructActionMenuItems(menu, row);
        }

        // Applies the smaller text style to the finished menu, so it must run after all items are
        // added.
        new ContextMenuTextAppearance(getActivity(), menu).applyForSmallScreen(R.style.ContextMenuMediumText);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id comes from BrowseAdapter.getItemId and so is already the 1-based row number; a
        // long-press on position 4 gives 5.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
        case R.id.playqueueAdd:
            mController.playqueueAdd((int) info.id);
            return true;
        case R.id.playqueueAddAll:
            mController.playqueueAddAll();
            return true;
        case R.id.playqueueClear:
            mController.playqueueClear();
            return true;
        case R.id.playqueueAddNext:
            mController.playqueueAddNext((int) info.id);
            return true;
        case R.id.playqueueAddAllNext:
            mController.playqueueAddAllNext();
            return true;
        case R.id.playqueueAddAndPlay:
            mController.playqueueAddAndPlay((int) info.id);
            return true;
        case R.id.playqueueAddAllAndPlay:
            mController.playqueueAddAllAndPlay();
            return true;
        case R.id.playqueueAddAtPosition:
            mController.playqueueAddAtPosition((int) info.id);
            return true;
        case R.id.playqueueAddAllAtPosition:
            mController.playqueueAddAllAtPosition();
            return true;
        case R.id.playqueueLoad:
            loadPlayqueue();
            return true;
        case R.id.playqueueSave:
            savePlayqueue();
            return true;
        default:
            // IDs not handled here, such as source-handle items, have their own click listeners.
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Inflates the full playqueue-add menu, then hides the entries that the two controller
     * capabilities don't allow.
     */
    protected void constructAddToPlayqueueMenuItems(final AAMInfoSingleRow row, ContextMenu menu) {
        boolean browseAddToPlayqueueSupported = mController.isBrowseAddToPlayqueueSupported();
        boolean browseAddToPlayqueueAtPositionSupported = mController.isBrowseAddToPlayqueueAtPositionSupported();

        // With neither capability supported, nothing is inflated, so the clear entry is left out
        // too.
        if (!browseAddToPlayqueueSupported && !browseAddToPlayqueueAtPositionSupported) {
            return;
        }

        getActivity().getMenuInflater().inflate(R.menu.browse_playqueue_add, menu);

        doMenuItemVisible(menu, R.id.playqueueClear, true);
        doMenuItemVisible(menu, R.id.playqueueAdd, browseAddToPlayqueueSupported);
        doMenuItemVisible(menu, R.id.playqueueAddAll, browseAddToPlayqueueSupported);
        doMenuItemVisible(menu, R.id.playqueueAddAndPlay, browseAddToPlayqueueSupported);
        doMenuItemVisible(menu, R.id.playqueueAddAllAndPlay, browseAddToPlayqueueSupported);
        // The "next" variants also need playback to be running from the queue.
        doMenuItemVisible(menu, R.id.playqueueAddNext, browseAddToPlayqueueSupported && mController.isPlayingFromQueue());
        doMenuItemVisible(menu, R.id.playqueueAddAllNext, browseAddToPlayqueueSupported && mController.isPlayingFromQueue());
        doMenuItemVisible(menu, R.id.playqueueAddAtPosition, browseAddToPlayqueueAtPositionSupported);
        doMenuItemVisible(menu, R.id.playqueueAddAllAtPosition, browseAddToPlayqueueAtPositionSupported);
    }

    /**
     * Items missing from the menu are skipped. A visible item's title is used as a format string
     * with the playqueue source name as its only argument, so the title is rewritten each time the
     * menu is built.
     */
    protected void doMenuItemVisible(ContextMenu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
            if (visible) {
                // Locale.US keeps the formatting the same whatever the device locale is.
                item.setTitle(String.format(Locale.US, (String) item.getTitle(), BaseController
                        .getPlayqueueSourceName()));
            }
        }
    }

    /**
     * Adds one "add to" item per source. The source handle is used as the menu item ID and is read
     * back as a short on click.
     */
    private void constructBrowseAddMenuItems(ContextMenu menu, final int rowNumber) {
        for (AAMSource browseAddSource : mController.getBrowseAddSources()) {
            String title = getResources().getString(R.string.menu_add_to, browseAddSource.getCustomName());
            menu.add(0, browseAddSource.getHandle(), 0, title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Narrows the item ID back to the short handle that was stored when the item
                    // was added.
                    short browseAddSourceHandle = (short) item.getItemId();
                    mController.browseAdd(rowNumber, browseAddSourceHandle);
                    return true;
                }
            });
        }
    }

    /**
     * Same pattern as constructBrowseAddMenuItems, but the click is routed to browseAddAtPosition.
     */
    private void constructAddAtPositionMenuItems(ContextMenu menu, final int rowNumber) {
        for (AAMSource browseAddSource : mController.getBrowseAddAtPositionSources()) {
            String title = getResources().getString(R.string.menu_add_at_position, browseAddSource.getCustomName());
            menu.add(0, browseAddSource.getHandle(), 0, title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    short browseAddSourceHandle = (short) item.getItemId();
                    mController.browseAddAtPosition(rowNumber, browseAddSourceHandle);
                    return true;
                }
            });
        }
    }

    /**
     * Opens the activity's rename dialog seeded with the row's current text. Cancelling does
     * nothing, and a new name is sent with the row number.
     */
    private void constructRenameMenuItem(ContextMenu menu, final AAMInfoSingleRow row) {
        menu.add(R.string.rename_item).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DialogProviderInterface activity = (DialogProviderInterface) getActivity();
                activity.showRenameDialog(R.string.rename_item, row.getText(), new RenameDialog.RenameDialogListener() {
                    @Override
                    public void onRenameDialogCanceled() {
                    }

                    @Override
                    public void onNewName(String newName) {
                        mController.renameItem(row.getRowNumber(), newName);
                    }
                });
                return true;
            }
        });
    }

    private void constructDeleteMenuItem(ContextMenu menu, final int rowNumber) {
        // The controller supplies the title, so the wording can depend on the list.
        menu.add(mController.getDeleteMenuItemTitle()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mController.deleteItem(rowNumber);
                return true;
            }
        });
    }

    private void constructDeleteAllMenuItem(ContextMenu menu) {
        // The action is the same whether the title says "clear queue" or "clear list".
        menu.add(getDeleteAllMenuItemTitle()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mController.deleteAll();
                return true;
            }
        });
    }

    /**
     * For a playqueue source the title includes the source name; otherwise a generic clear-list
     * string is used.
     */
    private String getDeleteAllMenuItemTitle() {
        if (mController.isPlayqueueSource()) {
            return getString(R.string.clear_list_queue, BaseController.getPlayqueueSourceName());
        } else {
            return getString(R.string.clear_list);
        }
    }

    private void constructSelectAndPlayRowMenuItem(final ContextMenu menu, final int rowNumber) {
        menu.add(R.string.select_and_play_row).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mController.selectAndPlayRow(rowNumber);
                return true;
            }
        });
    }

    /**
     * Load and save entries get titles with the playqueue source name, and each is shown only when
     * the controller says that operation is possible.
     */
    private void constructPlayqueueMenuItems(ContextMenu menu) {
        getActivity().getMenuInflater().inflate(R.menu.browse_playqueue, menu);
        menu.findItem(R.id.playqueueSave).setTitle(
                getString(R.string.playqueue_save, BaseController.getPlayqueueSourceName()));
        menu.findItem(R.id.playqueueSave).setVisible(mController.isPlayqueueSavePossible());
        menu.findItem(R.id.playqueueLoad).setTitle(
                getString(R.string.playqueue_load, BaseController.getPlayqueueSourceName()));
        menu.findItem(R.id.playqueueLoad).setVisible(mController.isPlayqueueLoadPossible());
    }

    /**
     * Adds one item per row-supplied action, titled by the map value. On click, the map key and
     * the row number go back to the controller.
     */
    private void constructActionMenuItems(ContextMenu menu, final AAMInfoSingleRow row) {
        Map<String, String> itemActions = row.getItemActions();
        for (Map.Entry<String, String> entry : itemActions.entrySet()) {
            final String actionId = entry.getKey();
            menu.add(entry.getValue()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mController.invokeItemAction(actionId, row.getRowNumber());
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.browse, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Evaluated each time the menu is invalidated, so visibility follows the controller's
        // current state.
        menu.findItem(R.id.info).setVisible(mController.isMetadataAvailableForList());
        // Search is hidden while rows are being reordered.
        menu.findItem(R.id.search).setVisible(mController.isSearchSupported() && !mBrowseAdapter.isReorderMode());
        menu.findItem(R.id.filter).setVisible(mController.isFilterSupported());
        // A filter value of 0 means no filter and shows the plain icon; any other value shows the
        // active icon.
        menu.findItem(R.id.filter).setIcon(
                mController.getCurrentFilter() == 0 ? R.drawable.ic_menu_filter
                        : R.drawable.ic_menu_filter_active);

        menu.findItem(R.id.reorder).setVisible(mController.isReorderListSupported());
        if (mController.isReorderListSupported()) {
            // The reorder icon reflects whether reorder mode is on.
            menu.findItem(R.id.reorder).setIcon(
                    mBrowseAdapter.isReorderMode() ? R.drawable.ic_menu_reorder_active : R.drawable.ic_menu_reorder);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options-menu tap counts as user activity, including taps passed on to the
        // superclass.
        mController.userActivity();
        switch (item.getItemId()) {
        case android.R.id.home:
            // The action-bar home arrow, enabled by setBackButton, goes up one level in the browse
            // tree.
            mController.browseParent();
            return true;
        case R.id.info:
            mController.onListInfoSelected();
            return true;
        case R.id.search:
            showSearchDialog();
            return true;
        case R.id.filter:
            selectFilter();
            return true;
        case R.id.reorder:
            reorderList();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public void showListInfoDialog(String url, AAMRowMetadataInfo metadata) {
        // Shown under DIALOG_LIST_INFO so closeListInfoDialog can find and dismiss it.
        BrowseListInfoDialog.newInstance(url, metadata).show(getActivity().getFragmentManager(), DIALOG_LIST_INFO);
    }

    public void closeListInfoDialog() {
        doCancelDialog(DIALOG_LIST_INFO);
    }

    protected void showSearchDialog() {
        SearchDialog.newInstance(mController.isSearchExtended()).show(getActivity().getFragmentManager(), DIALOG_SEARCH);
        // Opening search also leaves reorder mode, which drops the drag and delete handles.
        setReorderMode(false);
    }

    private void cacnelSearchDialog() {
        doCancelDialog(DIALOG_SEARCH);
    }

    protected void selectFilter() {
        FilterDialog.newInstance().show(getActivity().getFragmentManager(), DIALOG_FILTER);
    }

    protected void reorderList() {
        // Toggles reorder mode on each tap.
        setReorderMode(!mBrowseAdapter.isReorderMode());
        updateMenu();
    }

    private void cancelFilterDialog() {
        doCancelDialog(DIALOG_FILTER);
    }

    public void showTrackNotAvailableMessage() {
        ((MainScreen) getActivity()).showErrorDialog(R.string.error_track_not_available, false);
    }

    /**
     * position is the adapter's 0-based index from the delete button's tag; the controller expects
     * a 1-based row number.
     */
    protected void onDeleteBrowseItem(int position) {
        mController.deleteItem(position + 1);
    }

    public void setTitle(String title) {
        getActivity().setTitle(title);
    }

    public void updateBrowseList(ArrayList<AAMInfoSingleRow> browseList) {
        // Reorder mode is cleared in the adapter only when reorder is unsupported and
        // scroll-to-selection is not disabled.
        if (!mController.isReorderListSupported() && !mController.isScrollToSelectionDisabled()) {
            mBrowseAdapter.setReorderMode(false);
        }
        mBrowseAdapter.setBrowseList(browseList);
        mBrowseAdapter.notifyDataSetChanged();
        // Re-evaluated after every list change, because the always-visible rule depends on the row
        // count.
        updateFastScroll();
    }

    private void updateFastScroll() {
        // Fast scroll is turned off in reorder mode.
        mListView.setFastScrollEnabled(!mBrowseAdapter.isReorderMode());
        if (Build.VERSION.SDK_INT >= 11) {
            // Delay, as list must be rendered first
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is last index minus first index, so it is one less than the number of
                    // rows shown. For example, with rows 0 to 9 on screen it gives 9, and the
                    // scroller stays visible only when there are more than (9+1)*2 = 20 rows.
                    int visibleItemCount = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
                    boolean alwaysShow = !mBrowseAdapter.isReorderMode()
                            && mListView.getAdapter().getCount() > (visibleItemCount + 1) * 2;
                    mListView.setFastScrollAlwaysVisible(alwaysShow);
                }
            }, 100);
        }
    }

    public void updateBrowseListImage(int row, Bitmap albumArt) {
        // The cache is keyed by row number, so callers must pass the row number, not the adapter
        // position.
        mBrowseAdapter.setAlbumArt(row, albumArt);
        mBrowseAdapter.notifyDataSetChanged();
    }

    public void clearBrowseListImages() {
        mBrowseAdapter.clearAlbumArt();
    }

    public void scrollListToSelection(int position) {
        if (position < mListView.getCount()) {
            // Puts the selected row about two fifths of the way down; with a 1000-pixel view it
            // sits 400 pixels from the top. Positions past the end are ignored.
            int offset = getView().getHeight() * 2 / 5;
            mListView.setSelectionFromTop(position, offset);
        }
    }

    public void setBackButton(boolean isVisible) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isVisible);
        }
    }

    public void clearBrowseList() {
        // A null list makes getCount return 0, so the empty view is shown.
        mBrowseAdapter.setBrowseList(null);
        mBrowseAdapter.notifyDataSetChanged();
    }

    public void setProgressIndicator(final boolean isVisible) {
        getActivity().setProgressBarIndeterminateVisibility(isVisible);
    }

    /**
     * Takes string resource IDs, where 0 hides that line. Returns quietly if the views aren't in
     * the activity's current layout.
     */
    public void setEmptyText(int text1, int text2) {
        TextView emptyText1 = (TextView) getActivity().findViewById(R.id.empty_text1);
        TextView emptyText2 = (TextView) getActivity().findViewById(R.id.empty_text2);
        if (emptyText1 == null || emptyText2 == null) {
            return;
        }
        if (text1 != 0) {
            emptyText1.setVisibility(View.VISIBLE);
            emptyText1.setText(text1);
        } else {
            emptyText1.setVisibility(View.GONE);
        }
        if (text2 != 0) {
            emptyText2.setVisibility(View.VISIBLE);
            emptyText2.setText(text2);
        } else {
            emptyText2.setVisibility(View.GONE);
        }
    }

    /**
     * Text-only variant: always shows the first line and hides the second.
     */
    public void setEmptyText(String text1) {
        TextView emptyText1 = (TextView) getActivity().findViewById(R.id.empty_text1);
        TextView emptyText2 = (TextView) getActivity().findViewById(R.id.empty_text2);
        if (emptyText1 == null || emptyText2 == null) {
            return;
        }
        emptyText1.setVisibility(View.VISIBLE);
        emptyText1.setText(text1);
        emptyText2.setVisibility(View.GONE);
    }

    private void doCancelDialog(String tag) {
        // Looking the dialog up by tag lets it be dismissed without holding a reference to it.
        DialogFragment dialog = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void updateMenu() {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results, including from showSelectRowScreen, go to the controller along with their
        // request code.
        super.onActivityResult(requestCode, resultCode, data);

        mController.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTabChanged() {
        // The null check covers calls made while the fragment is not attached to an activity.
        if (getActivity() != null) {
            // Closes everything transient that belongs to this tab: context menu, rename, filter
            // and search dialogs, search results and list info.
            getActivity().closeContextMenu();
            ((DialogProviderInterface) getActivity()).cancelRenameRow();
            cancelFilterDialog();
            cacnelSearchDialog();
            closeSearchResultsFragment();
            closeListInfoDialog();
        }
    }

    /**
     * Drag support, the adapter flag, the menu and fast scroll all follow this one flag, so
     * reorder mode should be changed here rather than on the adapter alone.
     */
    public void setReorderMode(boolean reorderMode) {
        mListView.setDragEnabled(reorderMode);
        mBrowseAdapter.setReorderMode(reorderMode);
        mBrowseAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        updateFastScroll();
    }

    /**
     * Holds rows that may contain null entries for rows not yet loaded. Every lookup takes a
     * 0-based position, and getItemId turns it into a 1-based row number.
     */
    public class BrowseAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private ArrayList<AAMInfoSingleRow> mBrowseList;

        /**
         * Also disables row clicks through isEnabled and turns on the drag and delete handles in
         * getView.
         */
        boolean mReorderMode;

        /**
         * Set by move and remove, and cleared each time reorder mode is switched on.
         */
        boolean mReorderDirty;

        /**
         * Sized in kilobytes through sizeOf, not by entry count.
         */
        LruCache<Integer, Bitmap> mAlbumArtCache;

        public BrowseAdapter(Context Context) {
            mInflater = LayoutInflater.from(Context);

            // Use 1/8th of the available memory for this memory cache.
            int memoryClass = (int) (Runtime.getRuntime().maxMemory() / 1024L);
            // With a 64 MB heap, maxMemory/1024 is 65536 KB, which gives a cache of 8192 KB.
            final int cacheSize = memoryClass / 8;
            Log.d("BrowseScreen", "AlbumArtCache size (Kb) = " + cacheSize);
            mAlbumArtCache = new LruCache<Integer, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(Integer key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }

                @Override
                protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                    // Only evictions are reported, including those done by evictAll. Replacing an
                    // entry with put is not reported. This lets the controller know the art for
                    // that row number must be fetched again.
                    if (evicted) {
                        Log.d("BrowseScreen", "album art removed for " + key);
                        mController.albumArtCleared(key);
                    }
                }
            };
        }

        public void setBrowseList(ArrayList<AAMInfoSingleRow> browseList) {
            // The list is kept by reference, not copied, so move and remove change the caller's
            // list.
            mBrowseList = browseList;
        }

        public void setReorderMode(boolean reorderMode) {
            mReorderMode = reorderMode;
            if (reorderMode) {
                // Entering reorder mode starts with no pending changes; leaving it keeps the flag
                // so it can still be read.
                mReorderDirty = false;
            }
        }

        public void setAlbumArt(int row, Bitmap albumArtImage) {
            mAlbumArtCache.put(row, albumArtImage);
        }

        public void clearAlbumArt() {
            mAlbumArtCache.evictAll();
        }

        public boolean isReorderMode() {
            return mReorderMode;
        }

        public boolean isReorderDirty() {
            return mReorderDirty;
        }

        public void move(int fromIndex, int toIndex) {
            // remove(item) drops the first equal element rather than the one at fromIndex, then
            // the item is inserted at toIndex in the shortened list.
            AAMInfoSingleRow item = mBrowseList.get(fromIndex);
            mBrowseList.remove(item);
            mBrowseList.add(toIndex, item);
            this.notifyDataSetChanged();
            mReorderDirty = true;
        }

        public void remove(int index) {
            mBrowseList.remove(index);
            this.notifyDataSetChanged();
            mReorderDirty = true;
        }

        @Override
        public int getCount() {
            return mBrowseList != null ? mBrowseList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mBrowseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Makes the ID the 1-based row number that the controller expects; position 0 gives ID
            // 1.
            return position + 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // While reordering, rows can't be clicked, so taps don't open items.
            return !mReorderMode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BrowseViewHolder holder = getViewHolder(convertView, parent);

            AAMInfoSingleRow row = mBrowseList.get(position);
            if (row != null) {
                holder.mText.setVisibility(View.VISIBLE);
                holder.mText.setText(row.getText());

                String secondaryText = mController.getRowDetailedText(row);
                if (secondaryText != null && secondaryText.length() > 0) {
                    holder.mSecondaryText.setVisibility(View.VISIBLE);
                    holder.mSecondaryText.setText(secondaryText);
                } else {
                    holder.mSecondaryText.setVisibility(View.GONE);
                }

                updateTextColor(row, holder);
                updateIcon(row, holder.mIcon);

                boolean isPlayedItem = mController.isPlayedItem(row);
                // The drag handle is hidden for rows that can't be selected and for the item
                // currently playing, so those can't be moved.
                boolean isMoveVisible = mReorderMode && !row.isNoselect() && !isPlayedItem;
                holder.mMove.setVisibility(isMoveVisible ? View.VISIBLE : View.GONE);

                holder.mDelete.setVisibility(mReorderMode && !row.isNoselect() ? View.VISIBLE : View.GONE);
                // The delete listener reads this tag when clicked, so recycled views always delete
                // their current position.
                holder.mDelete.setTag(position);

                holder.mPlayIndicator.setVisibility(isPlayedItem ? View.VISIBLE : View.GONE);
            } else {
                // Not loaded yet
                holder.mText.setVisibility(View.VISIBLE);
                // A row that hasn't loaded yet shows its 0-based position as a placeholder, and
                // all its controls are hidden.
                holder.mText.setText(position + "");
                holder.mSecondaryText.setVisibility(View.VISIBLE);
                holder.mSecondaryText.setText(R.string.browse_row_loading);
                holder.mIcon.setVisibility(View.GONE);
                holder.mMove.setVisibility(View.GONE);
                holder.mDelete.setVisibility(View.GONE);
                holder.mPlayIndicator.setVisibility(View.GONE);
            }

            return holder.mRow;
        }

        class BrowseViewHolder {
            View mRow;

            TextView mText;

            TextView mSecondaryText;

            ImageView mIcon;

            View mMove;

            View mDelete;

            View mPlayIndicator;
        }

        /**
         * Inflates a new row and caches its child views in a holder stored as the view's tag, or
         * reuses the holder from a recycled view. The delete listener is attached only once, at
         * inflate time.
         */
        private BrowseViewHolder getViewHolder(View convertView, ViewGroup parent) {
            BrowseViewHolder holder;
            if (convertView == null) {
                View row = mInflater.inflate(R.layout.browse_list_item, parent, false);
                holder = new BrowseViewHolder();
                holder.mRow = row;
                holder.mText = (TextView) row.findViewById(R.id.text);
                holder.mSecondaryText = (TextView) row.findViewById(R.id.secondary_text);
                holder.mIcon = (ImageView) row.findViewById(R.id.icon);
                holder.mMove = row.findViewById(R.id.drag_handle);
                holder.mDelete = row.findViewById(R.id.delete);
                holder.mDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDeleteBrowseItem((Integer) v.getTag());
                    }

                });
                holder.mPlayIndicator = row.findViewById(R.id.playIndicator);
                row.setTag(holder);
            } else {
                holder = (BrowseViewHolder) convertView.getTag();
            }
            return holder;
        }

        @SuppressWarnings("deprecation")
        private void updateTextColor(AAMInfoSingleRow row, BrowseViewHolder holder) {
            // Rows that can't be selected, or are neither browsable nor playable, are drawn in the
            // no-select color; the rest use a color state list.
            if (row.isNoselect() || (!row.isBrowsable() && !row.isPlayable())) {
                holder.mText.setTextColor(getResources().getColor(R.color.browseNoSelectTextColor));
                holder.mSecondaryText.setTextColor(getResources().getColor(R.color.browseNoSelectTextColor));
            } else {
                holder.mText.setTextColor(getResources().getColorStateList(R.color.primary_font));
                holder.mSecondaryText.setTextColor(getResources().getColorStateList(R.color.primary_font));
            }
        }

        private void updateIcon(AAMInfoSingleRow row, ImageView iconView) {
            // Cached album art is preferred, then the provider's resource image, and otherwise the
            // icon is made INVISIBLE so it keeps its space in the row layout.
            Bitmap image = getRowImage(row);
            if (image != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageBitmap(image);
            } else {
                Integer imageResId = mBrowseImageProvider.getBrowseImage(row);
                if (imageResId != null) {
                    iconView.setImageResource(imageResId);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.INVISIBLE); // Do not use GONE
                }
            }
        }

        private Bitmap getRowImage(AAMInfoSingleRow row) {
            boolean isShowIcon = mController.isShowAlbumArtAllowed(row);
            if (isShowIcon) {
                // Looked up by row number, matching how setAlbumArt stores images. A cache miss
                // returns null and falls through to the provider image.
                return mAlbumArtCache.get(row.getRowNumber());
            } else {
                return null;
            }
        }
    }

    public void showSearchResults(Bundle searchArgs) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment searchResultsFragment = EmasApplication.getUiFactory().getSearchFragment();
        searchResultsFragment.setArguments(searchArgs);
        // Replaces the activity's whole content under the tag "searchResults" and adds it to the
        // back stack; closeSearchResultsFragment depends on both.
        transaction.replace(android.R.id.content, searchResultsFragment, "searchResults");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showSelectRowScreen() {
        Intent showSelectRow = new Intent(getActivity(), SelectRowScreen.class);
        // Request code 1; the result arrives in onActivityResult and goes to the controller.
        startActivityForResult(showSelectRow, 1);
    }

    public void cancelDrag() {
        mListView.forceCancelDrag();
    }

    private void closeSearchResultsFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("searchResults");
        if (fragment != null) {
            // Pops the top back-stack entry, which is assumed to be the search results added by
            // showSearchResults.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("BrowseScreen", "onTrimMemory level=" + level);
        // Emptying the cache reports each dropped entry to the controller through entryRemoved.
        mBrowseAdapter.clearAlbumArt();
    }

    public void showBrowseProgress(final boolean isVisible) {
        mBrowseProgressView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delayed task runs, not when it is posted, so rows that arrive
                // within 50 ms still keep the spinner hidden. Requests to hide are always applied.
                if (isVisible && mBrowseAdapter.getCount() != 0) {
                    // Suppress progress if list is not empty
                    return;
                }
                mBrowseProgressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

        }, 50);
    }

}
