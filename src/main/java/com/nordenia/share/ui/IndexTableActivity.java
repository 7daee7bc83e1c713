/*
 * Lets the user pick contacts from a searchable, indexed list and send them a message with an
 * optional image through the messaging app. Contacts come from a ContactsLoader that is restarted
 * with the search text on each edit, and onLoadFinished swaps the result into userVector and the
 * list adapter. Checking a row moves the contact into selectedVector, which a slide-up panel
 * shows, and removing it there reverses that; both refresh the action bar, whose send button
 * appears only while something is selected. sendOrder joins the selected numbers and launches the
 * send intent with the body, type and image passed in the starting intent's extras.
 */
package com.nordenia.share.ui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.nordenia.share.adapter.UserListAdapter;
import com.nordenia.share.adapter.UserSelectListAdapter;
import com.nordenia.share.entity.Contact;
import com.nordenia.share.service.ContactsLoader;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.utils.FeedUtil;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the check listener for the contact list, the remove listener for the selected list and
 * the callback for loader 0; userVector, selectedVector and the side-index state are inherited
 * fields it fills and reads.
 */
public class IndexTableActivity extends CustomListIndex implements UserListAdapter.CheckListener, UserSelectListAdapter.RemoveListener,
        LoaderManager.LoaderCallbacks<List<Contact>> {
    @Inject
    private Application application;
    @Inject
    private CommonsService commonsService;

    private static final String[] APN_PROJECTION = {
            Telephony.Carriers.TYPE,
            Telephony.Carriers.MMSC,
            Telephony.Carriers.MMSPROXY,
            Telephony.Carriers.MMSPORT
    };
    private MyProgressDialogFragment progress;
    private EditText searchET;
    private ListView booksLV;
    private ListView selectedItems;
    private LinearLayout showSelectItems;
    private LinearLayout selectedItemsLayout;
    private ImageView hideIV;
    private TextView showTV;

    /**
     * Search text handed to each new loader; it stays null until the search box is first edited.
     */
    private String filter;
    private String mmsc;
    private String port;
    private String proxy;
    /**
     * Defaults for the message body, the attached image and the MIME type, each replaced when the
     * starting intent carries the matching extra.
     */
    private String bodyText = "Sample Text";
    private String imagePath = "file:///sdcard/image_4.png";
    private String mimeType = "image/png";
    /**
     * Extra keys a caller uses to pass the body text, image path and type; ShareAppFragment sets
     * all three.
     */
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_TYPE = "type";

    private UserListAdapter userListAdapter;
    private UserSelectListAdapter selectedUserListAdapter;
    private ContactsLoader contactLoader;

    private Animation animShow, animHide;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_index_contact_main);
        // Each extra is read only when its key is present, so a partial intent keeps the defaults
        // for the rest.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey(EXTRA_DESCRIPTION)) {
                bodyText = extra.getString(EXTRA_DESCRIPTION);
            }
            if (extra.containsKey(EXTRA_IMAGE_PATH)) {
                imagePath = extra.getString(EXTRA_IMAGE_PATH);
            }
            if (extra.containsKey(EXTRA_TYPE)) {
                mimeType = extra.getString(EXTRA_TYPE);
            }
        }
        booksLV = findViewById(R.id.booksLV);
        selectedIndex = findViewById(R.id.selectedIndex);
        selectedItems = findViewById(R.id.selectdLV);
        selectedItemsLayout = findViewById(R.id.selectdLL);
        showSelectItems = findViewById(R.id.show_for_selectLL);
        hideIV = findViewById(R.id.hideIV);
        showTV = findViewById(R.id.showTV);
        searchET = findViewById(R.id.searchET);
        Button addContact = findViewById(R.id.moreBtn);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the platform's new-contact editor.
                Intent addContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                startActivity(addContactIntent);
            }
        });

        // userVector must exist before the adapter is built; onLoadFinished later replaces it and
        // hands the new list over through setData.
        userVector = new ArrayList<Contact>();
        userListAdapter = new UserListAdapter(this, userVector);
        userListAdapter.setCheckedListener(this);
        booksLV.setAdapter(userListAdapter);


        LinearLayout sideIndex = findViewById(R.id.sideIndex);
        sideIndex.setOnClickListener(onClicked);
        // Read in onCreate, before layout has run, so the height seen here is normally 0.
        sideIndexHeight = sideIndex.getHeight();
        ListIndexGestureListener gestureListener = new ListIndexGestureListener();
        mGestureDetector = new GestureDetector(this, gestureListener);

        animShow = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        animHide = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);

        // Tapping hide slides the selected panel down, shows the search box again and refreshes
        // the collapsed strip, which shows the first selected name or is hidden when nothing is
        // selected.
        hideIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                showSelectItems.setVisibility(View.VISIBLE);
                selectedItemsLayout.startAnimation(animHide);
                selectedItemsLayout.setVisibility(View.GONE);
                searchET.setVisibility(View.VISIBLE);
                resetActionBar();
                if (selectedVector.size() > 0) {
                    showSelectItems.setVisibility(View.VISIBLE);
                    showTV.setText(selectedVector.get(0).getTitle());
                } else {
                    showSelectItems.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Tapping the collapsed strip slides the selected panel up and makes the search box
        // invisible, keeping its space, while the panel is open.
        showSelectItems.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                showSelectItems.setVisibility(View.GONE);
                selectedItemsLayout.setVisibility(View.VISIBLE);
                selectedItemsLayout.startAnimation(animShow);
                searchET.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        // The action bar and strip are refreshed again when the slide-down ends, so they match the
        // selection as it stands after the panel has gone.
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetActionBar();
                if (selectedVector.size() > 0) {
                    showSelectItems.setVisibility(View.VISIBLE);
                    showTV.setText(selectedVector.get(0).getTitle());
                } else {
                    showSelectItems.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Holds the chosen contacts in selection order; element 0 is the name the collapsed strip
        // shows.
        selectedVector = new ArrayList<Contact>();
        selectedUserListAdapter = new UserSelectListAdapter(this, selectedVector);
        selectedUserListAdapter.setRemovedListener(this);
        selectedItems.setAdapter(selectedUserListAdapter);

        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each keystroke restarts loader 0 with the new filter; the LoaderManager drops a
                // replaced loader's result, so only the latest search reaches onLoadFinished.
                contactLoader = null;
                filter = s.toString();
                getLoaderManager().restartLoader(0, null, IndexTableActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts the first load; after a configuration change initLoader hands back the existing
        // loader instead of calling onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the action bar and strip from selectedVector each time the screen comes back
        // into view.
        resetActionBar();
        if (selectedVector.size() > 0) {
            showSelectItems.setVisibility(View.VISIBLE);
            showTV.setText(selectedVector.get(0).getTitle());
        } else {
            showSelectItems.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rebuilds the inherited index display when window focus changes, by which point views
        // have been measured; skipped while no contacts are loaded.
        if (userVector.size() > 0) {
            getDisplayListOnChange();
        }
    }

    /**
     * Adds a checked row to the selection unless it has no number or a contact with the same title
     * is already selected. The contact is put back at its own getPosition() index so its row stays
     * in place while the checked flag redraws; a contact at position 3 is removed and reinserted
     * at 3.
     */
    @Override
    public void notifyChecked(Contact contact) {
        if (contact.getNumber() == null) {
            Toast.makeText(this, contact.getTitle() + " does not have phone number", Toast.LENGTH_SHORT).show();
        } else if (alreadyAdded(contact)) {
            Toast.makeText(this, contact.getTitle() + " already added", Toast.LENGTH_SHORT).show();
        } else {
            userVector.remove(contact);
            contact.setChecked(true);
            userVector.add(contact.getPosition(), contact);
            userListAdapter.notifyDataSetChanged();
            selectedVector.add(contact);
            selectedUserListAdapter.notifyDataSetChanged();
            resetActionBar();
            if (selectedVector.size() > 0) {
                showSelectItems.setVisibility(View.VISIBLE);
                showTV.setText(selectedVector.get(0).getTitle());
            } else {
                showSelectItems.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reverses notifyChecked: drops the contact from the selection and reinserts it, unchecked, at
     * its getPosition() index in the full list.
     */
    @Override
    public void notifyRemoved(Contact contact) {
        selectedVector.remove(contact);
        selectedUserListAdapter.notifyDataSetChanged();
        userVector.remove(contact);
        contact.setChecked(false);
        userVector.add(contact.getPosition(), contact);
        userListAdapter.notifyDataSetChanged();
        resetActionBar();
    }

    /**
     * Matches by title, not by number, so two contacts sharing a name count as the same; the loop
     * stops at the first match.
     */
    private boolean alreadyAdded(Contact contact) {
        boolean bReturn = false;
        for (Contact c : selectedVector) {
            if (c.getTitle().equals(contact.getTitle())) {
                bReturn = true;
                break;
            }
        }
        return bReturn;
    }

    @SuppressLint("NewApi")
    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        // One progress dialog is shown until onLoadFinished dismisses it. A loader restarted before
        // then keeps it, since the loader it replaces never finishes.
        if (progress == null) {
            progress = MyProgressDialogFragment.newInstance("");
            showDialogOnTop(progress);
        }
        int maxNum = -1;
        if (contactLoader != null) {
            maxNum = -1;
        }
        // A new loader is made on each call and carries the current filter; forceLoad starts the
        // load at once.
        contactLoader = new ContactsLoader(this);
        contactLoader.setFilter(filter);
        contactLoader.forceLoad();
        contactLoader.setMaxContacts(maxNum);
        return contactLoader;
    }


    @Override
    public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> data) {
        // Dismissal is posted to the main thread's queue because fragment transactions may not be
        // committed from inside a loader callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    dismissDialogOnTop(progress);
                }
                progress = null;
            }
        });
        // The cast requires ContactsLoader to deliver an ArrayList.
        userVector = (ArrayList<Contact>) data;
        // Read from the loader that finished: after a rotation initLoader hands back the earlier
        // loader, and onCreateLoader, which sets the contactLoader field, does not run.
        dealList = ((ContactsLoader) loader).getDealList();
        // totalListSize and dealList are inherited fields that the index display reads.
        totalListSize = userVector.size();
        userListAdapter.setData(userVector);
        userListAdapter.notifyDataSetChanged();
        if (userVector.size() > 0) {
            getDisplayListOnChange();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Contact>> loader) {

    }

    /**
     * With a selection the bar gets a send button that calls sendOrder; without one only the back
     * button, which finishes the activity, remains.
     */
    private void resetActionBar() {
        String title = "Invitations";
        if (selectedVector.size() > 0) {
            ActionBarCustomizationUtil.makeActionBar(
                    title,
                    null,
                    getString(R.string.com_facebook_send_button_text),
                    0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendOrder();
                        }
                    },
                    "",
                    R.drawable.back_big,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IndexTableActivity.this.finish();
                        }
                    },
                    this);
        } else {
            ActionBarCustomizationUtil.makeActionBar(
                    title,
                    "",
                    0,
                    null,
                    "",
                    R.drawable.back_big,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IndexTableActivity.this.finish();
                        }
                    },
                    this);
        }
    }

    /**
     * Builds the address extra as numbers each followed by ';', so two contacts with numbers 111
     * and 222 give "111;222;".
     */
    private void sendOrder() {
        StringBuilder selectedNums = new StringBuilder();
        for (Contact c : selectedVector) {
            String num = c.getNumber();
            selectedNums.append(num).append(";");
        }

        Intent intent = null;
        // From KitKat on, ACTION_SEND is aimed at the default SMS app when one is set and is
        // otherwise left for the system to resolve; older releases use ACTION_VIEW on the stock
        // messaging package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
            intent = new Intent(Intent.ACTION_SEND);

            if (defaultSmsPackageName != null) {
                intent.setPackage(defaultSmsPackageName);
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.android.mms");
        }
        intent.putExtra("address", selectedNums.toString());
        intent.putExtra("sms_body", bodyText);
        // Read and write grants let the receiving app open the attached file URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType(mimeType);
        // The caller's image when its path names a file here, else the feed's image.
        String localPathImage = imagePath != null && new File(imagePath).exists() ? imagePath : getPathImageSend();
        // The stream is attached only when the chosen path names an existing file; otherwise the
        // message is sent without an image.
        if (localPathImage != null) {
            File file = new File(localPathImage);
            if (file.exists()) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }
        startActivity(intent);
    }

    /**
     * Asks CommonsService for a local image path, using the feed id built from the FEED_PREFIX
     * string plus "_Brand" and the STENCIL_IMAGE_SEND string.
     */
    private String getPathImageSend() {
        String feedPrefix = application.getString(R.string.FEED_PREFIX);
        //get id of feed
        String idFeed = FeedUtil.name2Id(feedPrefix + "_Brand");
        String stencilbrand = application.getString(R.string.STENCIL_IMAGE_SEND);

        return commonsService.getImagePath(idFeed, stencilbrand);
    }

    /**
     * Each scroll's distance is subtracted from sideIndexX/Y, and displayListItem runs only while
     * both stay non-negative: a sideIndexY of 40 with distanceY 10 becomes 30 and the list moves,
     * while a further distanceY of 35 gives -5 and nothing moves.
     */
    private class ListIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
