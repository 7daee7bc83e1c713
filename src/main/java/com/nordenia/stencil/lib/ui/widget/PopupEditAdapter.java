/*
 * Provides a text field that opens a chooser when it is tapped or focused. Typed input is blocked.
 * The chooser is one of three things: a StateSelectionDialogFragment over a ListAdapter, a popup
 * window of PopUpMenuItem entries built by setPopUpMenu, or an alert showing a message when
 * neither is available. Input is blocked by swapping an input filter in and out: disableInput
 * installs a filter that rejects edits, and enableInput lifts it so that setText can write the
 * chosen label. isDialogVisible stops a second chooser from opening while one is showing. It is
 * cleared by the selection, dismiss and alert callbacks.
 */
package com.nordenia.stencil.lib.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.nordenia.networkbuilder.ui.cashcarry.StateSelectionDialogFragment;
import com.nordenia.partyplanning.core.checkout.entity.PopUpMenuItem;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.util.Utils;

public class PopupEditAdapter extends PopupEditText implements PopupMenu.OnMenuItemClickListener,AdapterView.OnItemClickListener {
    private StateSelectionDialogFragment dialog;
    private OnItemSelectedListener onItemSelectedListener;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnPopUpItemClickListener onPopUpItemClickListener;
	
	/**
	 * Installed while input is open, so setText passes through unchanged.
	 */
	private InputFilter[] emptyInputFilter = new InputFilter[0];
	/**
	 * Holds the blocking filter while input is open. Null means the filter is installed on the
	 * field. The filter turns any inserted text into "" and, when text is removed (empty source),
	 * returns the removed span so it stays. For example, typing "a" adds nothing, and a backspace
	 * over "x" leaves "x".
	 */
	private InputFilter[] savedInputFilters = new InputFilter[] {
		new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";
			}
		} 
	};
	private boolean adapterHasChanged;
	private boolean popUpMenuHasChanged;
	private PopupMenu popupMenu;
	/**
	 * -1 means nothing is picked. Incoming positions are compared with this value, so choosing the
	 * current item again neither rewrites the text nor calls the listener.
	 */
	private int optionSelected = -1;
	private String idPopUp;
	private String disabledMessage = "";
	private boolean isDialogVisible;
	private ListAdapter adapter;
    PopupWindow changeStatusPopUp;

    PopUpMenuItem array[];

    ListView mListViewStates;


	/**
	 * Receives picks from the state dialog and also clears the visible flag when that dialog is
	 * dismissed.
	 */
	private StateSelectionDialogFragment.OnStateSelectedListener stateSelectedListener = new StateSelectionDialogFragment.OnStateSelectedListener() {
        @Override
        public void notifyStateSelection(int position) {
            if(optionSelected != position) {
                // The block is lifted around setText because TextView runs new text through the
                // filters, and the blocking filter would turn the label into "".
                enableInput();
                setText(adapter.getItem(position).toString());
                disableInput();
                optionSelected = position;
                // call listener
                if(onItemSelectedListener != null) {
                    onItemSelectedListener.notifySelection(position);
                }
            }
            isDialogVisible = false;
            // After a pick, focus moves to the next view below, so the user continues with the
            // following field.
            View next = focusSearch(FOCUS_DOWN);
            if (next != null) {
                next.requestFocus();
            }
        }

        @Override
        public void notifyDismiss() {
            isDialogVisible = false;
        }
    };
	private InternalListener internalListener = new InternalListener();

    public PopupEditAdapter(Context context)
    {
        super(context);
    }

    public PopupEditAdapter(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    public PopupEditAdapter(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
		
	/**
	 * Register a callback object to be invoked when an item in this PopupEditAdapter has been selected.
	 * @param onItemSelectedListener
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

    /**
     * Register a callback object to be invoked when an item in this PopUpMenu has been selected.
     * @param onMenuItemClickListener
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }
    public void setPopUpMenuHasChanged(boolean popUpMenuHasChanged) {
        this.popUpMenuHasChanged = popUpMenuHasChanged;
    }

    public void setOnPopUpItemClickListener(OnPopUpItemClickListener onPopUpItemClickListener) {
        this.onPopUpItemClickListener = onPopUpItemClickListener;
    }


	public String getIdPopUp() { return idPopUp; }
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// On gaining focus, input is blocked and the chooser opens. If the keyboard is up, it is
		// hidden first and the chooser waits 600 ms, which lets the keyboard close before the
		// dialog appears.
		if(focused){
            disableInput();
            if(Utils.isVisibleKeyboard(getContext())) {
                Utils.hideKeyboard(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                }, 600);


            }else {
                showDialog();
            }

		}else{
			// Once the field loses focus it cannot take focus again until onclickItem makes it
			// focusable. Input is reopened at the same time.
			setFocusable(false);
			enableInput();
		}
	}
	
	@Override
	public boolean performClick() {
		// Returns true whatever the superclass reports, so the click always counts as handled.
		super.performClick(); 
		return true; 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP on an enabled field acts. With no disabled message the chooser opens;
		// otherwise the message dialog opens. Returning true for every event keeps the EditText's
		// own touch handling, such as cursor placement and the keyboard, from running.
		if (isEnabled() && disabledMessage.length() == 0 && event.getAction() == MotionEvent.ACTION_UP) {
            if(Utils.isVisibleKeyboard(getContext())) {
                Utils.hideKeyboard(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                }, 600);


            }else {
                showDialog();
            }
		}else if (isEnabled() && disabledMessage.length() > 0 && event.getAction() == MotionEvent.ACTION_UP) {
			showDisabledDialog();
		}
		return true;
	}
	/**
	 * @return The position of the selected option or -1 if none is selected.
	 */
	public int getOption() {
		return optionSelected;
	}
	
	/**
	 * Select an option.
	 * @param which Index of the item within the adapter or -1.
	 */
	public void setOption(int which) {
		// Precondition: an adapter must be set before setOption is called.
		if (adapter == null) {
			throw new IllegalStateException("Don't call setOption without an adapter");
		}
		
		enableInput();
		// -1 clears the text. Any other value must be a valid adapter index, or getItem fails.
		if (which == -1) {
			setText("");
		} else {
			setText(adapter.getItem(which).toString());
		}
		disableInput();
		optionSelected = which;
	}
	
	/**
	 * Sets the adapter that provides the data and the views to represent the data in this PopupEditAdapter.
	 * @param adapter - The ListAdapter to use to create a List of options to select from - null will empty the adapter.
	 */
	public void setAdapter(ListAdapter adapter) {
		// Changing the adapter while a chooser is open is rejected.
		if (isDialogVisible) {
			throw new IllegalStateException("Don't call setAdapter when the dialog is show");
		}
		
		// Makes the next showDialog build a new state dialog. Nothing shown here clears this flag.
		adapterHasChanged = true;
		this.adapter = adapter;
	}

    /**
     * Sets the message that will show when the user press the field.
     * @param disabledMessage --the message to be shown
     */
    public void setdisabledMessage(String disabledMessage) {
        this.disabledMessage = disabledMessage;
    }

    /**
	 * Shows the dialog with the list of options.
	 */
	private void showDialog() {
		// Guard against opening a second chooser, for example when a focus change and a tap both
		// call this method.
		if (isDialogVisible) {
			return;
		}


		try {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getWindowToken(), 0);

            // Set before the branch choice. Branches that leave nothing open clear it again: the
            // popup branch does so immediately, and the alert does so when OK is pressed.
            isDialogVisible = true;
            if (adapterHasChanged || dialog == null) {
                // The view's tag is read as a String and becomes the alert message whenever an
                // adapter is set or the tag is non-null.
                String father = (String) this.getTag();
                // A state dialog is built only when the adapter has at least one item. An empty
                // adapter falls through to the popup or the alert.
                if(adapter != null && adapter.getCount() > 0) {
                    FragmentActivity activity = (FragmentActivity) getContext();
                    dialog = StateSelectionDialogFragment.newInstance(adapter, stateSelectedListener);

                    FragmentManager fm = activity.getSupportFragmentManager();
                    dialog.show(fm, "states");
                }else if (popUpMenuHasChanged) {
                    Rect location = this.locateView(this);
                    changeStatusPopUp.showAtLocation(this, Gravity.TOP | Gravity.LEFT, location.left, location.bottom);
                    isDialogVisible = false;
                }else {
                    String message;
                    // Example: with no adapter and no tag, a disabled message of "Closed" is
                    // shown; if the disabled message is empty, the download string is shown
                    // instead. With an empty adapter and the tag "Pick a country first", the tag
                    // text is shown.
                    if (adapter == null && father == null) {
                        message = disabledMessage.isEmpty() ? getContext().getString(R.string.stencil__data_download) : disabledMessage;
                    } else {
                        message = father;
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(getContext().getString(R.string.stencil__ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            isDialogVisible = false;
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
		}catch (Exception e){
			// Failures such as a context that is not a FragmentActivity end up here instead of
			// crashing the touch handling.
			e.printStackTrace();
			// Nothing opened, so the next tap may try again.
			isDialogVisible = false;
		}
	}


    /**
     * Returns the view's bounds in screen coordinates, or null when the view is null or cannot be
     * located. Example: a 200x48 view at (40, 300) gives left 40, top 300, right 240 and bottom
     * 348.
     */
    public static Rect locateView(View v) {

        Rect location = null;
        int[] loc_int = new int[2];
        if (v == null)
            return location;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            //Happens when the view doesn't exist on screen anymore.
            return location;
        }

        location = new Rect();

        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();

        return location;
    }
	/**
	 * Shows the dialog with the description message.
	 */
	private void showDisabledDialog() {
		FragmentActivity activity = (FragmentActivity) getContext();
		DialogError.newInstance(activity, disabledMessage);
	}
	
	/**
	 * Disables user input.
	 */
	private void disableInput() {
		// Installs the saved blocking filter and marks it as installed by nulling the saved array.
		// When the block is already on, a second call does nothing.
		if (savedInputFilters != null) {
			setFilters(savedInputFilters);
			savedInputFilters = null;
		}
	}
	
	/*
	 * Enables user input.
	 */
	private void enableInput() {
		// Stashes the current filters, which hold the blocking one, and opens input. When input is
		// already open, a second call does nothing, so the stash is never overwritten.
		if (savedInputFilters == null) {
			savedInputFilters = getFilters();
			setFilters(emptyInputFilter);
		}
	}

	@Override
	protected boolean hasClearButton() {
		return false;
	}

    /**
     * Builds a focusable popup window holding a list of the given items. Taps on the list come
     * back through onItemClick, and showDialog later uses this popup when no non-empty adapter is
     * set.
     */
    public void setPopUpMenu(PopUpMenuItem array[])
    {

        LayoutInflater layoutInflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.stencil__dialogfragment_states, null);

        changeStatusPopUp = new PopupWindow(getContext());
        changeStatusPopUp.setContentView(layout);
        changeStatusPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setFocusable(true);
        changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());


        ArrayAdapter adapterCountries = new ArrayAdapter(getContext(), R.layout.popup_item, array);

        mListViewStates = (ListView) layout.findViewById(R.id.lv_states);
        mListViewStates.setAdapter(adapterCountries);
        mListViewStates.setOnItemClickListener(this);

        popUpMenuHasChanged = true;
        // Enables the field so that taps reach onTouchEvent's chooser branch and onclickItem takes
        // its enabled path.
        this.setEnabled(true);

        // Kept so that onclickItem can look up the tapped item by list position.
        this.array = array;

    }

    public void setItemPopUpMenu(int position)
    {
        // Lets code pick a popup item by position, but only after setPopUpMenu has run. Position
        // -1 is ignored.
        if (popUpMenuHasChanged && position != -1) {
            onclickItem(position);
        }
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        this.setError(null);
        this.setFocusable(false);
        // The menu item's id, not its index, is what the listener receives as position.
        this.setText(item.getTitle());
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(this, item.getItemId());
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
         // The popup is closed first, then the item is applied the same way as a programmatic
         // pick.
         changeStatusPopUp.dismiss();
         onclickItem(position);

    }

    private void onclickItem(int position) {
        if (array != null) {
            // An enabled field records the item's id, becomes focusable and notifies the listener.
            // A disabled field only shows the title.
            if (isEnabled()) {
                try {
                    PopUpMenuItem item = array[position];
                    this.setError(null);
                    // The blocking filter is lifted for the title, and stays only while focused.
                    enableInput();
                    this.setText(item.getTitle());
                    // Reinstalling the block only while the field has focus matches
                    // onFocusChanged, which opens input whenever the field loses focus.
                    if (hasFocus()) {
                        disableInput();
                    }
                    this.idPopUp = item.getId();
                    // Makes the field focusable again after onFocusChanged cleared it, so it can
                    // be reached once more.
                    this.setFocusable(true);
                    if (onPopUpItemClickListener != null) {
                        onPopUpItemClickListener.onPopUpItemClick(this, item, position);
                    }
                    View next = focusSearch(FOCUS_DOWN);
                    if (next != null) {
                        next.requestFocus();
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }else
            {
                try {
                    PopUpMenuItem item = array[position];
                    this.setError(null);
                    this.setText(item.getTitle());

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }
    }


	//=====================================================================
	// Internal listener
	//=====================================================================
	private class InternalListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the clicked index in the dialog. The same repeat check and text update as
			// in the state dialog callback apply, but focus does not move.
			if(optionSelected != which) {
				enableInput();
				setText(adapter.getItem(which).toString());
				disableInput();
				optionSelected = which;
				// call listener
				if(onItemSelectedListener != null) {
					onItemSelectedListener.notifySelection(which);
				}
			}
			isDialogVisible = false;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			isDialogVisible = false;
		}
	}

	//=====================================================================
	// Event listeners
	//=====================================================================
	public interface OnItemSelectedListener {
		/**
		 * Called with the adapter position only when the pick differs from the previous selection.
		 */
		void notifySelection(int position);
	}

    public interface OnMenuItemClickListener {
        /**
         * position carries the clicked menu item's id.
         */
        void onMenuItemClick(View v, int position);
    }
    public interface OnPopUpItemClickListener {
        /**
         * Receives the clicked PopUpMenuItem together with its position in the popup list.
         */
        void onPopUpItemClick(View v, PopUpMenuItem entity, int position);
    }
}
