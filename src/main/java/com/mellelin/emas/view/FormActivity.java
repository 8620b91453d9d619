/*
 * Shows the controller's current form as a preference screen with one row per form item, and
 * writes each edit back into its item through setUserValue or setUserOptionIndex. The form's
 * forward and backward buttons become action-bar items that submit or cancel through the
 * controller, and back or up cancels and closes the form. Start, stop, resume and pause are passed
 * on to connection management. The activity is the controller's form view only while resumed. A
 * new intent rebuilds the screen from whatever form the controller now holds.
 */
package com.mellelin.emas.view;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.UiFactory;
import com.mellelin.emas.controller.FormController;
import com.mellelin.emas.controller.LocaleController;
import com.mellelin.emas.util.CalligraphySupport;
import com.mellelin.emas.util.EditorDoneActionListener;
import com.mellelin.emas.util.EditorFocusRequestor;
import com.mellelin.emaslib.middleware.AAMForm;
import com.mellelin.emaslib.middleware.AAMFormButtonInfo;
import com.mellelin.emaslib.middleware.AAMFormItemInfo;
import com.mellelin.emaslib.middleware.AAMFormItemOptionInfo;
import com.mellelin.emaslib.util.Log;

import java.util.Arrays;
import java.util.List;

public class FormActivity extends PreferenceActivity {
	private static final String TAG = "FormActivity";
	/**
	 * Menu order values given to menu.add, so the cancel item (1) sorts before the submit item (2)
	 * whatever order they are added in.
	 */
	private static int BUTTON_ORDER_CANCEL = 1;
	private static int BUTTON_ORDER_SUBMIT = 2;
	
	/**
	 * Dialog id shared by showFormItemRequired and onCreateDialog.
	 */
	protected static int DIALOG_ITEM_REQUIRED_ERROR = 1;
	
	private UiFactory mUiFactory = null;
	protected FormController mController = null;
	protected AAMForm mForm = null;
	/**
	 * Text for the required-item dialog, set before the dialog is shown and read when it is
	 * created.
	 */
	protected String mErrorMessge = null;
	

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getActionBar();
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected and is handled like
		// back.
		bar.setDisplayHomeAsUpEnabled(true);
		
		EmasApplication application = (EmasApplication) getApplication();
		mController = application.getFormController();
		// The form is taken from the controller once here; buildForm and onCreateOptionsMenu both
		// read mForm.
		mForm = mController.getCurrentForm();
		mUiFactory = EmasApplication.getUiFactory();
		
		PreferenceScreen ps = buildForm();
		setPreferenceScreen(ps);
	}
	
	
	/**
	 * Rebuilds the screen and options menu in the running instance from the controller's current
	 * form.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		mForm = mController.getCurrentForm();
		PreferenceScreen ps = buildForm();
		setPreferenceScreen(ps);
		// Makes onCreateOptionsMenu run again so the menu matches the new form's buttons.
		invalidateOptionsMenu();
	}


	@Override
	protected void onStart() {
		super.onStart();
		EmasApplication.getConnectionManagement().start(this);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		EmasApplication.getConnectionManagement().stop(this);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		EmasApplication.getConnectionManagement().resume(this);
		// Registered only between resume and pause; onPause clears it by passing null.
		mController.registerFormView(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		EmasApplication.getConnectionManagement().pause(this);
		mController.registerFormView(null);
	}

	
	@SuppressWarnings("NullableProblems")
	@Override
	protected void attachBaseContext(Context base) {
		// handle custom fonts and locale
		super.attachBaseContext(CalligraphySupport.wrap(
				LocaleController.getInstance().createLocalizedContext(base)));
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false when the form has no button list leaves the options menu unshown.
		if (mForm.getFormButtons() == null) {
			return false;
		}
		
		addFormButton(menu, mForm.getForwardButton(), BUTTON_ORDER_SUBMIT);
		addFormButton(menu, mForm.getBackwardButton(), BUTTON_ORDER_CANCEL);

		return true;
	}

	
	
	private void addFormButton(Menu menu, AAMFormButtonInfo button, int order) {
		if (button == null) {
			return;
		}
		
		// The item id is the button type, which is the value onOptionsItemSelected switches on.
		MenuItem item = menu.add(Menu.NONE, button.getType(), order, button.getTitle());
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// menu item ids are the form button types
		switch (item.getItemId()) {
			case 1:
			case 3:
				// The button type is passed on so the controller can tell which submit-type button
				// was pressed.
				mController.submitForm(item.getItemId());
				return true;
				
			case 2:
			case 4:
				mController.cancelForm(item.getItemId());
				return true;
				
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onBackPressed() {
		// Cancels first, then closes, so the cancel is sent while the form is still current.
		mController.cancelForm();
		mController.closeCurrentForm();
	}


	@Override
	protected Dialog onCreateDialog(final int id) {
		if (id == DIALOG_ITEM_REQUIRED_ERROR) {
			AlertDialog.Builder builder = mUiFactory.getAlertDialogBuilder(this);
			builder.setTitle(R.string.error_title);
			// Reads mErrorMessge at creation time, so the dialog shows whatever message was set
			// last.
			builder.setMessage(mErrorMessge);
			builder.setPositiveButton(R.string.message_ok, null);
			
			return builder.create();
		}
		
		return null;
	}

	
	public void showFormItemRequired(AAMFormItemInfo formItem) {
		mErrorMessge = getString(R.string.form_error_msg_item_required, formItem.getTitle());

		// Managed dialogs are kept after their first creation, so without removing it a second
		// missing item would show the earlier message.
		removeDialog(DIALOG_ITEM_REQUIRED_ERROR);
		showDialog(DIALOG_ITEM_REQUIRED_ERROR);
	}
	
	
	private PreferenceScreen buildForm() {
		setTitle(mForm.getTitle());
		
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		// Items go under the description category when there is one, otherwise straight under the
		// root.
		PreferenceGroup current = root;

		if (!TextUtils.isEmpty(mForm.getDescription())) {
			PreferenceCategory info = new PreferenceCategory(this);
			info.setTitle(mForm.getDescription());
			root.addPreference(info);
			
			current = info;
		}
		
		if (mForm.getFormItems() == null) {
			return null;
		}
		
		for (final AAMFormItemInfo item : mForm.getFormItems()) {
			Preference preference = buildFormItem(item);
			// Items of unknown type come back null and are skipped.
			if (preference == null) continue;
			
			current.addPreference(preference);
		}
		
		// One of two login forms gets an extra row that opens its sign-up page.
		if (mController.isQobuzLoginForm()) {
			Preference preference = buildQobuzSignUpFormItem(R.string.qobuz_sign_up, getString(R.string.qobuz_sign_up_link));
			current.addPreference(preference);
		}
		else if (mController.isDeezerLoginForm()) {
			Preference preference = buildQobuzSignUpFormItem(R.string.deezer_sign_up, getString(R.string.deezer_sign_up_link));
			current.addPreference(preference);
		}
		
		return root;
	}
	
	
	private Preference buildFormItem(final AAMFormItemInfo item) {
		// 1 = text, 2 = password, 3 = list
		switch (item.getType()) {
			case 1:
				return buildTextFormItem(item);
				
			case 2:
				return buildPasswordFormItem(item);
				
			case 3:
				return buildListFormItem(item);
		}
		
		// Unknown types are logged and left off the screen.
		Log.e(TAG, "Unknown form item type " + item.getType());
		return null;
	}


	private Preference buildTextFormItem(final AAMFormItemInfo item) {
		final EditTextPreference preference = mUiFactory.getEditTextPreference(this);
		
		fillBaseFormItemInfo(preference, item);
		
		// With no prefilled value the description serves as a hint; otherwise the value is put in
		// the field and shown as the summary.
		if (TextUtils.isEmpty(item.getValue())) {
			preference.setSummary(item.getDescription());
		}
		else {
			preference.setText(item.getValue());
			preference.setSummary(item.getValue());
		}
		
		preference.setDialogMessage(item.getDescription());
		// A single-line field lets the keyboard's editor action reach EditorDoneActionListener
		// instead of inserting a newline.
		preference.getEditText().setSingleLine(true);
		preference.getEditText().setOnEditorActionListener(new EditorDoneActionListener(preference));
		preference.setOnPreferenceClickListener(new EditorFocusRequestor());
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = (String) newValue;
				preference.setSummary(value);
				// The edit goes into the item's user value; the original value from getValue is
				// left as it was. Returning true accepts the change.
				item.setUserValue(value);
				return true;
			}
		});
		
		return preference;
	}

	
	private Preference buildPasswordFormItem(final AAMFormItemInfo item) {
		final EditTextPreference preference = mUiFactory.getEditTextPreference(this);
		
		fillBaseFormItemInfo(preference, item);

		if (TextUtils.isEmpty(item.getValue())) {
			preference.setSummary(item.getDescription());
		}
		else {
			preference.setText(item.getValue());
			// The stored value is shown only as bullets.
			applyPasswordSummary(preference, item.getValue());
		}
		
		preference.setDialogMessage(item.getDescription());
		// The password variation takes effect only together with the text class, so both flags are
		// combined.
		preference.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		preference.getEditText().setOnEditorActionListener(new EditorDoneActionListener(preference));
		preference.setOnPreferenceClickListener(new EditorFocusRequestor());

		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = (String) newValue;
				applyPasswordSummary(preference, value);
				item.setUserValue(value);
				return true;
			}
		});
		
		return preference;
	}
	

	/**
	 * Builds one bullet per character: "abc" gives "•••". Callers pass a value that isEmpty has
	 * ruled out, or the new text from a change.
	 */
	private void applyPasswordSummary(Preference preference, String value) {
		char[] password = new char[value.length()];
		Arrays.fill(password, '\u2022');
		preference.setSummary(new String(password));
	}


	private Preference buildListFormItem(final AAMFormItemInfo item) {
		final ListPreference preference = mUiFactory.getListPreference(this);

		fillBaseFormItemInfo(preference, item);
		
		List<AAMFormItemOptionInfo> options = item.getOptions();
		
		// Titles are the option value strings and entry values are the option indices as strings:
		// an option with index 4 and value "High" gives entry "High" and entry value "4".
		String [] titles = new String[options.size()];
		String [] values = new String[options.size()];
		
		for (int i = 0; i < options.size(); i++) {
			AAMFormItemOptionInfo option = options.get(i);
			titles[i] = option.getValue();
			values[i] = Integer.toString(option.getIndex());
		}
		
		preference.setEntries(titles);
		preference.setEntryValues(values);
		
		// The summary starts as the description and changes to the chosen title only after a
		// selection.
		preference.setSummary(item.getDescription());
		
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				ListPreference current = (ListPreference) preference;
				// findIndexOfValue maps the selected index string back to its position so its
				// title can be shown; -1 gives a null summary.
				int index = current.findIndexOfValue(newValue.toString());
				CharSequence entry = index >= 0 ? current.getEntries()[index] : null;
				preference.setSummary(entry);
				// parseInt reverses the Integer.toString used when the entry values were built.
				item.setUserOptionIndex(Integer.parseInt((String) newValue));
				
				return true;
			}
		});
		
		return preference;
	}


	/**
	 * Each dialog row uses the item title both as its row title and as its dialog title.
	 */
	protected void fillBaseFormItemInfo(DialogPreference preference, AAMFormItemInfo item) {
		preference.setTitle(item.getTitle());
		preference.setDialogTitle(item.getTitle());
	}
	
	
	private Preference buildQobuzSignUpFormItem(int titleResId, final String signUpLink) {
		Preference preference = new Preference(this);
		preference.setTitle(getString(titleResId));
		
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(signUpLink));
				// NEW_TASK opens the link outside this activity's task.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				
				return true;
			}
		});
		
		return preference;
	}
}
