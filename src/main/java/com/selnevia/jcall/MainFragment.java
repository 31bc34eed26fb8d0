/*
 * Hosts the main screen. A tab bar switches one ListView between the history, starred, group and
 * contacts adapters, or hides it to show a dial pad, and a search view swaps in a search adapter
 * while text is typed. Tab positions come from the static TAB_ constants, which shift down by one
 * when call-log reading is off and no history tab is added. The shared ContactsManager loads
 * contacts in the background: updateProgress polls its progress, and onActivityResume restarts the
 * load and refreshes the tab on screen when it finishes. Most methods use views found in
 * onCreateView, so they rely on it having run.
 */
package com.selnevia.jcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnevia.jcall.contacts.ContactInfo;
import com.selnevia.jcall.contacts.ContactsManager;
import com.selnevia.jcall.group.GroupInfo;
import com.selnevia.jcall.group.GroupManager;
import com.selnevia.jcall.section.IndexSearchView;


public class MainFragment extends Fragment implements UcallTab.OnTabSelectedListener, SearchView.OnQueryTextListener
{
    /**
     * Content area that the dial view is added to in onCreateView.
     */
    FrameLayout frameLayout;
    /**
     * Runs the 100 ms progress polling; onDestroyView sets it to null, which ends that polling
     * loop.
     */
    Handler handler;

    UcallTab tab;

    /**
     * Tab positions in the order onCreateView adds them; TAB_HISTORY is -1 when there is no
     * history tab, so it never matches a real position.
     */
    public static int TAB_HISTORY;
    public static int TAB_STAR;
    public static int TAB_GROUP;
    public static int TAB_CONTACTS;
    public static int TAB_DIAL;

    static {
        // Without call-log access every later tab moves down one place, e.g. contacts is 3 with
        // history and 2 without.
        if (MainActivity.IS_READ_CALL_LOG_ENABLED) {
            TAB_HISTORY = 0;
            TAB_STAR = 1;
            TAB_GROUP = 2;
            TAB_CONTACTS = 3;
            TAB_DIAL = 4;
        } else {
            TAB_HISTORY = -1;
            TAB_STAR = 0;
            TAB_GROUP = 1;
            TAB_CONTACTS = 2;
            TAB_DIAL = 3;
        }
    }

    SmartHistoryAdapter historyAdapter;
    GroupAdapter groupAdapter;
    ContactsSectionListAdapter contactsAdapter;
    FavoriteAdapter favoriteAdapter;
    SearchAdapter2 searchAdapter;

    /**
     * Counts onActivityResume calls since the view was created; onActivityResume reloads the
     * history list only once this is above zero.
     */
    int resumeCount = 0;
    /**
     * Position of the tab now shown, which the load callbacks and onActivityResume use to pick the
     * adapter to refresh. onCreateView does not reset it, so a recreated view reopens the same
     * tab.
     */
    int lastSelectedIndex = 0;
    ListView listView;
    View dialView;
    TextView messageLabel;
    ProgressBar progressBar;

    IndexSearchView indexSearch;
    SearchView searchView;
    MenuItem searchMenuItem;
    FrameLayout indexSearchFrame;
    TextView loadingLabel;

    DialViewController dial;

    /**
     * True while search results fill the list; it is set on the first non-empty query and cleared
     * by selectTab and by closing the search view.
     */
    boolean searching;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        handler = new Handler();

        // A recreated view starts with no resumes counted and no search results shown.
        resumeCount = 0;
        searching = false;


        searchAdapter = new SearchAdapter2(getActivity());

        // Inflated without a parent and added to frameLayout below; it starts invisible, and
        // showDial and hideDial swap it with the list.
        dialView = inflater.inflate(R.layout.view_dial, null);
        dial = new DialViewController(getActivity(), dialView);

        dialView.setVisibility(View.INVISIBLE);

        frameLayout = view.findViewById(R.id.contentContainer);

        frameLayout.addView(dialView);

        messageLabel = view.findViewById(R.id.messageLabel);
        messageLabel.setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        loadingLabel = view.findViewById(R.id.loadingLabel);
        loadingLabel.setVisibility(View.GONE);

        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // The adapter type decides the action. A group row opens that group's contacts as a
            // new fragment on the back stack. Any other row is read as a ContactInfo and shows the
            // call dialog, and a null item does nothing.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Clearing focus also collapses the search view through the focus listener set in
                // onCreateOptionsMenu.
                searchView.clearFocus();
                Adapter adapter = listView.getAdapter();
                if (adapter instanceof GroupAdapter) {
                    GroupInfo group = (GroupInfo)adapter.getItem(position);
                    getFragmentManager().beginTransaction().replace(R.id.container,
                            GroupContactsFragment.newInstance(group._id, group.getDisplayTitle(MainFragment.this.getActivity())))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null)
                            .commit();
                } else {
                    ContactInfo contact = (ContactInfo)adapter.getItem(position);
                    if (contact != null) {
                        CallAlertDialog.show(getActivity(), contact);
                    }
                }
            }
        });


        indexSearchFrame = view.findViewById(R.id.indexSearchFrame);
        indexSearch = view.findViewById(R.id.indexSearch);
        // Each entry's number is the section passed to contactsAdapter.positionOfSection, so
        // tapping a label scrolls the contacts list to that section's first row.
        for (IndexSearchView.IndexInfo index : createIndexInfo()) {
            indexSearch.addIndex(index);
        }
        indexSearch.setListener(new IndexSearchView.OnSelectIndexListener()
        {
            public void onSelectIndex(IndexSearchView searchView, IndexSearchView.IndexInfo index)
            {
                int position = contactsAdapter.positionOfSection(index.index);
                listView.setSelection(position);
            }
        });
        // Only showContactList shows the index strip, and only once contacts are available.
        indexSearchFrame.setVisibility(View.GONE);

        tab = view.findViewById(R.id.tab);
        tab.setOnTabSelectedListener(this);
        // The history tab is added only with call-log access, matching the TAB_ constants.
        if (MainActivity.IS_READ_CALL_LOG_ENABLED)
            tab.addItem(R.string.tab_history,     R.drawable.ic_history,     R.drawable.ic_history_ac);
        tab.addItem(R.string.tab_starred, R.drawable.ic_favorite, R.drawable.ic_favorite_ac);
        tab.addItem(R.string.tab_group, R.drawable.ic_group, R.drawable.ic_group_ac);
        tab.addItem(R.string.tab_address_book,      R.drawable.ic_book,        R.drawable.ic_book_ac);
        tab.addItem(R.string.tab_telephone,     R.drawable.ic_call,        R.drawable.ic_call_ac);
        // Selects the tab stored from an earlier view, or the first tab on first creation.
        tab.selectTab(lastSelectedIndex);

        setHasOptionsMenu(true);

        // The launching intent may switch to the dial or contacts/history tab, overriding the tab
        // chosen just above.
        processIntent(getActivity().getIntent());

        // Starts progress polling if contacts are already loading.
        updateProgress();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the handler ends the updateProgress loop, and clearing the adapters makes the
        // next view build new ones for its new list.
        handler = null;
        historyAdapter = null;
        groupAdapter = null;
        contactsAdapter = null;
        listView = null;
        super.onDestroyView();
    }

    /**
     * A tel: URI puts the text after the scheme into the dial pad and opens the dial tab, e.g.
     * "tel:0123" gives "0123". A call-log content type opens history, or contacts without call-log
     * access. Both cases then run authorize, and any other intent is ignored.
     */
    public void processIntent(Intent intent)
    {
        if (intent != null) {
            String dataString = intent.getDataString();
            if (dataString != null && dataString.startsWith("tel:")) {
                dial.setNumber(dataString.substring(4));
                tab.selectTab(TAB_DIAL);
                authorize();
            } else {
                String type = intent.getType();
                if (type != null && type.equals(CallLog.Calls.CONTENT_TYPE)) {
                    if (MainActivity.IS_READ_CALL_LOG_ENABLED) {
                        tab.selectTab(TAB_HISTORY);
                    } else {
                        tab.selectTab(TAB_CONTACTS);
                    }
                    authorize();
                }
            }
        }
    }

    /**
     * Each label pairs with a section number. In the kana part each "・" shares the section of the
     * label above it, while the Latin-part "・" entries carry their own section numbers.
     */
    IndexSearchView.IndexInfo[] createIndexInfo()
    {
        return new IndexSearchView.IndexInfo[] {
                new IndexSearchView.IndexInfo("あ",0),
                new IndexSearchView.IndexInfo("・",0),
                new IndexSearchView.IndexInfo("か",1),
                new IndexSearchView.IndexInfo("・",1),
                new IndexSearchView.IndexInfo("さ",2),
                new IndexSearchView.IndexInfo("・",2),
                new IndexSearchView.IndexInfo("た",3),
                new IndexSearchView.IndexInfo("・",3),
                new IndexSearchView.IndexInfo("な",4),
                new IndexSearchView.IndexInfo("・",4),
                new IndexSearchView.IndexInfo("は",5),
                new IndexSearchView.IndexInfo("・",5),
                new IndexSearchView.IndexInfo("ま",6),
                new IndexSearchView.IndexInfo("・",6),
                new IndexSearchView.IndexInfo("や",7),
                new IndexSearchView.IndexInfo("・",7),
                new IndexSearchView.IndexInfo("ら",8),
                new IndexSearchView.IndexInfo("・",8),
                new IndexSearchView.IndexInfo("わ",9),
                new IndexSearchView.IndexInfo("・",9),
                new IndexSearchView.IndexInfo("A",10),
                new IndexSearchView.IndexInfo("・",14),
                new IndexSearchView.IndexInfo("I",18),
                new IndexSearchView.IndexInfo("・",22),
                new IndexSearchView.IndexInfo("Q",26),
                new IndexSearchView.IndexInfo("・",30),
                new IndexSearchView.IndexInfo("#",36)
        };
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Without an activity or action bar the method stops early, leaving searchMenuItem and
        // searchView unset.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity == null)
            return;

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
            return;

        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.setTitle(R.string.app_name);

        MenuItem searchItem = searchMenuItem = menu.findItem(R.id.action_search);
        // Hidden until showContactList finds contacts available, so search is offered only on the
        // contacts tab.
        searchItem.setVisible(false);
        SearchView searchView = this.searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getText(R.string.search_view_hint));

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the search view collapse as usual; the list keeps the
                // search results until a tab is selected.
                searching = false;
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Losing focus collapses the search view back to its icon.
                if (!hasFocus)
                    MainFragment.this.searchView.setIconified(true);
            }
        });
    }

    /**
     * Restarts contact loading on each resume. The callbacks refresh only the adapter of the tab
     * now showing, because the show methods reload the other tabs when they are selected.
     */
    public void onActivityResume()
    {
        ContactsManager cm = ContactsManager.defaultManager(getActivity());
        cm.startLoadContacts(new ContactsManager.OnFinishLoadContactsListener()
        {

            @Override
            public void onFinishLoadGroups(GroupManager manager)
            {
                if (lastSelectedIndex == TAB_GROUP && groupAdapter != null) {
                    groupAdapter.reload();
                }
            }

            @Override
            public void onFinishLoadContacts(ContactsManager manager)
            {
                if (lastSelectedIndex == TAB_CONTACTS && contactsAdapter != null) {
                    contactsAdapter.changeContacts(manager.sections);
                    // Re-running selectTab redraws the loaded state, hiding progress and showing
                    // the index and search item; it is skipped while searching so the results stay
                    // on screen.
                    if (!searching)
                        selectTab(TAB_CONTACTS);
                } else if (lastSelectedIndex == TAB_STAR && favoriteAdapter != null) {
                    favoriteAdapter.reload();
                } else if (lastSelectedIndex == TAB_DIAL && dial != null) {
                    dial.onAppear();
                }
            }
        });

        // Begins polling the progress bar for the load just started.
        updateProgress();

        if (MainActivity.IS_READ_CALL_LOG_ENABLED) {
            // History is reloaded on every resume except the first after the view is created.
            if (resumeCount > 0 && lastSelectedIndex == TAB_HISTORY && historyAdapter != null) {
                historyAdapter.reload();
                shouldShowMessageLabel(historyAdapter.getCount() <= 0, R.string.message_no_history);
            } else if (lastSelectedIndex == TAB_DIAL && dialView != null && dial != null) {
                dial.onAppear();
            }
        } else {
            if (lastSelectedIndex == TAB_DIAL && dialView != null && dial != null) {
                dial.onAppear();
            }
        }
        ++resumeCount;
    }

    @Override
    public void onDestroy() {
        Log.v("U-CALL", "MainFragment onDestroy");
        // Stops the shared manager's background load when this fragment is destroyed.
        ContactsManager.defaultManager(getActivity()).cancelLoadContacts();
        super.onDestroy();
    }

    public boolean onBackKeyPressed()
    {
        // Returns true only when search results are showing, after switching back to the contacts
        // list, which also clears searching.
        if (listView != null && listView.getAdapter() == searchAdapter) {
            selectTab(TAB_CONTACTS);
            return true;
        }
        return false;
    }


    /**
     * Returns at once when no load is running. Otherwise it sets the bar to position out of
     * length, e.g. 250 of 1000, and reposts itself every 100 ms while loading continues and the
     * handler exists.
     */
    void updateProgress()
    {
        if (progressBar == null)
            return;
        ContactsManager cm = ContactsManager.defaultManager(getActivity());
        if (cm.isLoading() == false) {
            return;
        }
        int length = cm.getLength();
        int position = cm.getPosition();
        progressBar.setMax(length);
        progressBar.setProgress(position);
        if (cm.isLoading() && handler != null) {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    updateProgress();
                }
            }, 100);
        } else {
            // Reached when loading continues but the view's handler has been cleared.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabSelected(int index, int lastIndex)
    {
        // Stored first so that load callbacks arriving later target the new tab.
        lastSelectedIndex = index;
        // The previous tab is hidden before the new one is shown; the literal positions follow the
        // same two layouts as the TAB_ constants.
        if (MainActivity.IS_READ_CALL_LOG_ENABLED) {
            switch (lastIndex) {
                case 0:
                    hideHistoryList();
                    break;
                case 1:
                    hideFavoriteList();
                    break;
                case 2:
                    hideGroupList();
                    break;
                case 3:
                    hideContactList();
                    break;
                case 4:
                    hideDial();
                    break;
            }
        } else {
            switch (lastIndex) {
                case 0:
                    hideFavoriteList();
                    break;
                case 1:
                    hideGroupList();
                    break;
                case 2:
                    hideContactList();
                    break;
                case 3:
                    hideDial();
                    break;
            }
        }
        selectTab(index);
    }

    void selectTab(int index)
    {
        // Every tab shows its own list in place of the search results.
        searching = false;
        if (searchView != null)
            searchView.clearFocus();
        // Positions map to tabs the same way as in onTabSelected.
        if (MainActivity.IS_READ_CALL_LOG_ENABLED) {
            switch (index) {
                case 0: {
                    showHistoryList();
                    break;
                }
                case 1: {
                    showFavoriteList();
                    break;
                }
                case 2: {
                    showGroupList();
                    break;
                }
                case 3: {
                    showContactList();
                    break;
                }
                case 4: {
                    showDial();
                    break;
                }
            }
        } else {
            switch (index) {
                case 0: {
                    showFavoriteList();
                    break;
                }
                case 1: {
                    showGroupList();
                    break;
                }
                case 2: {
                    showContactList();
                    break;
                }
                case 3: {
                    showDial();
                    break;
                }
            }
        }
    }

    void showHistoryList()
    {
        // The adapter is built once per view, and later selections reload it to pick up changes.
        if (historyAdapter == null) {
            historyAdapter = new SmartHistoryAdapter(getActivity());
        } else {
            historyAdapter.reload();
        }
        listView.setAdapter(historyAdapter);
        shouldShowMessageLabel(historyAdapter.getCount() <= 0, R.string.message_no_history);
    }

    void showFavoriteList()
    {
        if (favoriteAdapter == null) {
            favoriteAdapter = FavoriteAdapter.createAdapter(getActivity());
        } else {
            favoriteAdapter.reload();
        }
        listView.setAdapter(favoriteAdapter);
        shouldShowMessageLabel(favoriteAdapter.getCount() <= 0, R.string.message_no_favorite);
    }

    void showGroupList()
    {
        // The group tab never shows the empty message.
        messageLabel.setVisibility(View.GONE);
        if (groupAdapter == null) {
            groupAdapter = new GroupAdapter(getActivity());
        } else {
            groupAdapter.reload();
        }
        listView.setAdapter(groupAdapter);
    }

    void showContactList()
    {
        messageLabel.setVisibility(View.GONE);

        ContactsManager cm = ContactsManager.defaultManager(getActivity());
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsSectionListAdapter(getActivity(), cm.sections);
        }
        // keep the scroll position when the contact list is already shown
        boolean visible = listView.getAdapter() == contactsAdapter;
        // Scroll state is read before setAdapter, which resets the list to the top; e.g. row 40
        // with its top at -12 px is restored by setSelectionFromTop(40, -12).
        int position = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        int y = firstChild != null ? firstChild.getTop() : 0;

        listView.setAdapter(contactsAdapter);
        // A finished load replaces cm.sections, so the adapter is handed the current list.
        contactsAdapter.changeContacts(cm.sections);
        if (visible) {
            listView.setSelectionFromTop(position, y);
        }

        // While a load runs and no data is ready, the tab shows a loading state and hides the
        // index and search. Once data is ready, even mid-load, both become available and an empty
        // result shows the message.
        if (cm.isLoading() && cm.isReady() == false) {
            progressBar.setVisibility(View.VISIBLE);
            loadingLabel.setVisibility(View.VISIBLE);
            indexSearchFrame.setVisibility(View.GONE);
            if (searchMenuItem != null)
                searchMenuItem.setVisible(false);
        } else {
            progressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            indexSearchFrame.setVisibility(View.VISIBLE);
            if (searchMenuItem != null)
                searchMenuItem.setVisible(true);
            shouldShowMessageLabel(cm.getContactsCount() <= 0, R.string.message_no_contacts);
        }
    }

    /**
     * These tabs need no teardown; the next tab replaces the list adapter.
     */
    void hideHistoryList()
    {
    }

    void hideFavoriteList()
    {
    }

    void hideGroupList()
    {
    }

    /**
     * Hides everything showContactList may have shown, so other tabs start without the index,
     * search item or progress.
     */
    void hideContactList()
    {
        indexSearchFrame.setVisibility(View.GONE);
        searchMenuItem.setVisible(false);
        progressBar.setVisibility(View.GONE);
        loadingLabel.setVisibility(View.GONE);
    }

    /**
     * Makes the list invisible and the dial view visible; hideDial reverses both.
     */
    void showDial()
    {
        messageLabel.setVisibility(View.GONE);
        listView.setVisibility(View.INVISIBLE);
        dialView.setVisibility(View.VISIBLE);
        dial.onAppear();
    }

    void hideDial()
    {
        listView.setVisibility(View.VISIBLE);
        dialView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the message with text resource id when show is true, and hides it otherwise.
     */
    void shouldShowMessageLabel(boolean show, int id)
    {
        if (show) {
            messageLabel.setText(id);
            messageLabel.setVisibility(View.VISIBLE);
        } else {
            messageLabel.setVisibility(View.GONE);
        }
    }

    void authorize() {
        // The activity is captured at call time, so the callback finishes that activity whether or
        // not the fragment is still attached.
        final Activity activity = getActivity();
        new UcallAuthorizer(activity).start(new UcallAuthorizer.OnFinishAuthorizingListener()
        {
            public void onFinishAuthorizing(boolean authorized)
            {
                if (!authorized)
                    activity.finish();
            }
        });
    }



    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Submitting only hides the keyboard; returning false leaves the search view's default
        // handling in place.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query)
    {
        // An emptied query keeps the last results on screen rather than returning to a tab.
        if (query.isEmpty())
            return false;
        searchAdapter.search(query);
        // The list switches to results only on the first change; later changes just rerun the
        // search on the same adapter.
        if (!searching) {
            listView.setAdapter(searchAdapter);
            messageLabel.setVisibility(View.GONE);
            indexSearchFrame.setVisibility(View.GONE);
            // Makes the list visible again when the search starts from the dial tab.
            hideDial();
            searching = true;
        }
        return false;
    }
}
