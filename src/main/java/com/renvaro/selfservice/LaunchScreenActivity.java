/*
 * Runs the tenant launch screen: a header of tabs with per-category fragments, the forms list for
 * each category, overlay menus for contact us, settings and the remaining forms, and a status bar
 * for form loading and reference-data download. Tenancy, rent-balance and active-repairs responses
 * are cached as XML strings in the "launchScreen" preferences. Cached copies are parsed straight
 * away for display, then AsyncTasks fetch fresh copies through CommsScheduler, store them and
 * parse them on the UI thread. The loaders write shared fields (selectedTenancyId, tenancies,
 * currentRentBalance, repairs and the form lists), and the select*Tab methods read those fields
 * into fragment arguments. Listeners are registered in onCreate, partly only once the application
 * reports ready, and removed in onDestroy; reference-update and task events reload the forms.
 */
package com.renvaro.selfservice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.FormDetails;
import com.renvaro.business.FormManager;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.SharedStorage;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.auth.ClientValidationUtils;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.ProcessRequestCommsRequest;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.config.DiscoveryServiceLocation;
import com.renvaro.business.forms.ITask;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.forms.dataitems.StringDataItem;
import com.renvaro.business.forms.dataitems.TaskDataItem;
import com.renvaro.business.forms.dataitems.TaskGroupDataItem;
import com.renvaro.business.forms.dataitems.TaskItemGroup;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.messaging.Message;
import com.renvaro.business.messaging.MessagesUpdatedEventListener;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.business.referenceupdate.ReferenceUpdateCompletedEventListener;
import com.renvaro.business.referenceupdate.ReferenceUpdateCompletionDetails;
import com.renvaro.business.referenceupdate.ReferenceUpdateProgressDetails;
import com.renvaro.business.referenceupdate.ReferenceUpdateUpdatingEventListener;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskClosingEventListener;
import com.renvaro.business.tasks.TaskCompletedEventListener;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.common.CancelEventObject;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;
import com.google.android.material.tabs.TabLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * updateStatus, onMessagesUpdated and showDialog post their view work with runOnUiThread, so the
 * reference-update, messaging and task callbacks implemented here can reach them from any thread.
 */
public class LaunchScreenActivity extends AppCompatActivity implements ReferenceUpdateCompletedEventListener, ReferenceUpdateUpdatingEventListener, MessagesUpdatedEventListener, TaskClosingEventListener, TaskCompletedEventListener {
	/**
	 * The category names serve as keys for SelfServiceFormManager.getForms, as keys in the list
	 * getForms() returns, and as the text selectHeaderTab looks for on a tab. Tabs get their text
	 * from string resources, so a tab is only found by selectHeaderTab when its resource text
	 * equals one of these constants.
	 */
	public static final String COMMUNITY_CATEGORY = "Community";
	public static final String INVISIBLE_CATEGORY = "Invisible";
	public static final String REPAIRS_CATEGORY = "Repairs";
	public static final String RENT_CATEGORY = "Rent";
	public static final String TENANCY_CATEGORY = "Tenancy";
	/**
	 * Matched both as a FormDetails name and as a plain String key when the forms are scanned in
	 * onPostExecute.
	 */
	public static final String CONTACT_US_CATEGORY = "Contact Us";

	/**
	 * The three overlay frames are looked up partway through onCreate, which is why onBackPressed
	 * checks them for null.
	 */
	private FrameLayout contactUsMenu;
	/**
	 * Stays null until the first form load has finished. While it is null or empty, the contact-us
	 * button opens the form named "Contact Us" directly instead of showing the overlay.
	 */
	private List<FormDetails> contactUsForms;
	private FrameLayout settingsMenu;
	private FrameLayout formsMenu;
	/**
	 * Starts as true so the status panel reads "updating" until the first form load's
	 * onPostExecute clears it. A completed reference update sets it back to true.
	 */
	private boolean isLoadingForms = true;
	private boolean isReferenceDataUpdateInProgress;
	/**
	 * Whole-number percentage from 0 to 100. It is only shown while isLoadingForms is false.
	 */
	private int referenceDataPercentage;
	/**
	 * The form lists are assigned on the AsyncTask worker thread in doInBackground and read on the
	 * UI thread in onPostExecute and in the click handlers.
	 */
	private List<FormDetails> tenancyForms;
	private List<FormDetails> rentForms;
	private List<FormDetails> repairsForms;
	private List<FormDetails> communityForms;
	/**
	 * Holds every FormDetails entry returned by getForms() with no category argument. When it is
	 * non-empty, the menu button is shown.
	 */
	private List<FormDetails> otherForms;
	/**
	 * Stays null until loadTenancies has parsed a response; findTenancy returns null in that case.
	 */
	private List<Tenancy> tenancies;
	/**
	 * Mirrored in the "launchScreen" preferences under "selectedTenancyId", so the choice survives
	 * restarts until logout clears those preferences.
	 */
	private String selectedTenancyId;
	/**
	 * A successful parse in loadRepairsInformation replaces this list with a new one. It is passed
	 * to the repairs header as a Serializable.
	 */
	private ArrayList<Repair> repairs = new ArrayList<>();
	/**
	 * Stays 0.0 until a rent response parses, and keeps its previous value when a parse fails.
	 */
	private double currentRentBalance;

	/**
	 * Drives a single dialog panel that lives in the layout, so a second call overwrites the text
	 * and buttons of a dialog that is already showing. A null button text hides that button. The
	 * view work is posted to the UI thread, so background code may call this method.
	 */
	private void showDialog(String message, String leftButtonText, Runnable leftRunnable, String middleButtonText, Runnable middleRunnable, String rightButtonText, Runnable rightRunnable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout dialogPanel = (FrameLayout) findViewById(R.id.dialog_panel);
				TextView dialogText = (TextView) findViewById(R.id.dialog_text);
				TextView leftButton = (TextView) findViewById(R.id.dialog_left_button);
				TextView middleButton = (TextView) findViewById(R.id.dialog_middle_button);
				TextView rightButton = (TextView) findViewById(R.id.dialog_right_button);
				dialogText.setText(message);
				configureDialogButton(dialogPanel, leftButton, leftButtonText, leftRunnable);
				configureDialogButton(dialogPanel, middleButton, middleButtonText, middleRunnable);
				configureDialogButton(dialogPanel, rightButton, rightButtonText, rightRunnable);
				dialogPanel.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Shows the message with all three buttons hidden.
	 */
	private void showDialog(String message) {
		showDialog(message, null, null, null, null, null, null);
	}

	/**
	 * A single button goes in the left slot; the middle and right buttons are hidden.
	 */
	private void showDialog(String message, String buttonText, Runnable runnable) {
		showDialog(message, buttonText, runnable, null, null, null, null);
	}

	/**
	 * Two buttons fill the left and right slots, and the middle button is hidden.
	 */
	private void showDialog(String message, String leftButtonText, Runnable leftRunnable, String rightButtonText, Runnable rightRunnable) {
		showDialog(message, leftButtonText, leftRunnable, null, null, rightButtonText, rightRunnable);
	}

	private void clearTenancySharedStorageValues(String tenancyId) {
	}

	/**
	 * The panel is hidden before the runnable runs. A runnable that opens another dialog therefore
	 * ends with the new panel visible. A button with text but a null runnable just dismisses the
	 * panel.
	 */
	private void configureDialogButton(FrameLayout dialogPanel, TextView button, String text, Runnable runnable) {
		if (text != null) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogPanel.setVisibility(View.GONE);
					if (runnable != null) {
						runnable.run();
					}
				}
			});
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search by tenancy id. Returns null when tenancies is not loaded yet or no entry
	 * matches, for example a persisted id that is missing from the latest response.
	 */
	private Tenancy findTenancy(String tenancyId) {
		if (tenancies != null) {
			for (Tenancy tenancy : tenancies) {
				if (tenancy.getTenancyId().equals(tenancyId)) {
					return tenancy;
				}
			}
		}
		return null;
	}

	private Tenancy getSelectedTenancy() {
		return findTenancy(selectedTenancyId);
	}

	/**
	 * Parses the XML into a TaskWithData and reads the display value of the CurrentBalance item as
	 * a double; "123.45" becomes 123.45. Malformed XML, a missing item or a non-numeric value
	 * throws. The exception is logged and the previous balance is kept.
	 */
	private void loadRentInformation(String rentInformation) {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(new InputSource(new StringReader(rentInformation)));
			TaskWithData iwc = new TaskWithData();
			iwc.loadFromXml(document);
			TaskDataItem currentBalanceItem = iwc.findItem("CurrentBalance");
			currentRentBalance = Double.parseDouble(currentBalanceItem.getDisplayValue());
		} catch (Exception ex) {
			EventLog.logException(LogSeverity.Error, ex);
		}
	}

	/**
	 * repairs is reset only after the XML has parsed. A parse error keeps the old list. A missing
	 * "Repairs" group fails after the reset, which leaves an empty list. Each item group of the
	 * group becomes one Repair.
	 */
	private void loadRepairsInformation(String repairsInformation) {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(new InputSource(new StringReader(repairsInformation)));
			TaskWithData iwc = new TaskWithData();
			iwc.loadFromXml(document);
			repairs = new ArrayList<>();
			TaskGroupDataItem dataContainer = iwc.findGroup("Repairs");
			for (TaskItemGroup taskGroup : dataContainer.getItemGroups()) {
				repairs.add(new Repair(taskGroup));
			}
		} catch (Exception ex) {
			EventLog.logException(LogSeverity.Error, ex);
		}
	}

	/**
	 * Rebuilds the tenancy list, then updates the screen, so it must run on the UI thread;
	 * onCreate and LoadTenanciesActivity.onPostExecute call it there. Any exception, including a
	 * missing "Tenancies" group, is logged. The views are then left as they were before the
	 * failing step.
	 */
	private void loadTenancies(String personTenancies) {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(new InputSource(new StringReader(personTenancies)));
			TaskWithData iwc = new TaskWithData();
			iwc.loadFromXml(document);
			tenancies = new ArrayList<>();
			TaskGroupDataItem tenancyGroup = iwc.findGroup("Tenancies");
			for (TaskItemGroup dataItemContainer : tenancyGroup.getItemGroups()) {
				// Copies every data item of the tenancy, keyed by name, and a later item with the
				// same name overwrites an earlier one. This map later feeds SharedStorage through
				// updateTenancySharedStorageValues.
				HashMap<String, String> tenancyData = new HashMap<>();
				for (TaskDataItem dataItem : dataItemContainer.getDataItems()) {
					tenancyData.put(dataItem.getName(), dataItem.getDisplayValue());
				}
				// The Tenancy constructor arguments are, in order: CommunityUrl, PersonId,
				// TenancyId, PropertyId, RentAccountId, AddressLine, DisplayName, UserDisplayName
				// and the full map. An item that is absent becomes "".
				tenancies.add(new Tenancy(dataItemContainer.findItem("CommunityUrl") != null ? dataItemContainer.findItem("CommunityUrl").getDisplayValue() : "", dataItemContainer.findItem("PersonId") != null ? dataItemContainer.findItem("PersonId").getDisplayValue() : "", dataItemContainer.findItem("TenancyId") != null ? dataItemContainer.findItem("TenancyId").getDisplayValue() : "", dataItemContainer.findItem("PropertyId") != null ? dataItemContainer.findItem("PropertyId").getDisplayValue() : "", dataItemContainer.findItem("RentAccountId") != null ? dataItemContainer.findItem("RentAccountId").getDisplayValue() : "", dataItemContainer.findItem("AddressLine") != null ? dataItemContainer.findItem("AddressLine").getDisplayValue() : "", dataItemContainer.findItem("DisplayName") != null ? dataItemContainer.findItem("DisplayName").getDisplayValue() : "", dataItemContainer.findItem("UserDisplayName") != null ? dataItemContainer.findItem("UserDisplayName").getDisplayValue() : "", tenancyData));
			}
			
			// Exactly one tenancy shows a fixed address label and switches to it directly, even
			// when its id is already selected, which restarts the rent and repairs loads. Zero
			// tenancies take the spinner branch, with an empty adapter.
			if (tenancies.size() == 1) {
				findViewById(R.id.switch_tenancy_address).setVisibility(View.GONE);
				findViewById(R.id.single_tenancy_address).setVisibility(View.VISIBLE);
				switchTenancy(tenancies.get(0).getTenancyId());
				
				TextView singleAddressView = findViewById(R.id.single_tenancy_address_text);
				singleAddressView.setText(tenancies.get(0).getDisplayName());
			} else {
				findViewById(R.id.single_tenancy_address).setVisibility(View.GONE);
				findViewById(R.id.switch_tenancy_address).setVisibility(View.VISIBLE);
				
				final Spinner spinner = (Spinner) findViewById(R.id.tenancy_address_spinner);
				// Both views are overridden so the spinner shows getDisplayName instead of the
				// Tenancy's toString.
				ArrayAdapter<Tenancy> spinnerArrayAdapter = new ArrayAdapter<Tenancy>(this, R.layout.dropdown_item, R.id.dropdown_item_text, tenancies) {
					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent) {
							View view = super.getDropDownView(position, convertView, parent);
							TextView textView = view.findViewById(R.id.dropdown_item_text);
							Tenancy tenancy = getItem(position);
							textView.setText(tenancy.getDisplayName());
							return view;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							TextView textView = view.findViewById(R.id.dropdown_item_text);
							Tenancy tenancy = getItem(position);
							textView.setText(tenancy.getDisplayName());
							return view;
					}
				};
				// Once an adapter is set, the spinner reports its selection to the onItemSelected
				// listener set in onCreate. That listener is what calls switchTenancy when there
				// are several tenancies.
				spinner.setAdapter(spinnerArrayAdapter);
				
				// With no persisted choice, the response's DefaultTenancyId is selected and
				// persisted. If that item is absent, the exception is logged and the spinner keeps
				// its default position.
				if (selectedTenancyId == null) {
					TaskDataItem defaultTenancyIdItem = iwc.findItem("DefaultTenancyId");
					selectedTenancyId = defaultTenancyIdItem.getDisplayValue();
					SharedPreferences settings = getSharedPreferences("launchScreen", MODE_PRIVATE);
					settings.edit().putString("selectedTenancyId", selectedTenancyId).apply();
				}
				
				// When the selected id matches none of the listed tenancies, the spinner stays at
				// position 0.
				if (getSelectedTenancy() != null) {
					spinner.setSelection(tenancies.indexOf(getSelectedTenancy()));
				}
			}
		} catch (Exception ex) {
			EventLog.logException(LogSeverity.Error, ex);
		}
	}

	//==============================================================================
	// Class private method
	//==============================================================================

	private void selectCommunityTab() {
		// Each select*Tab method does the same three steps: mark the tab, swap the header
		// background, then replace the fragment in selected_header_fragment with a new one built
		// from the current fields. commitAllowingStateLoss lets the replace go through even after
		// the activity's state has been saved, for example when a load finishes while the screen
		// is stopped.
		selectHeaderTab(COMMUNITY_CATEGORY);
		setHeadersBackground(COMMUNITY_CATEGORY);
		Bundle communityArgs = new Bundle();
		// Passes a null community URL when no tenancy is selected.
		communityArgs.putString("COMMUNITY_URL", (getSelectedTenancy() != null ? getSelectedTenancy().getCommunityUrl() : null));
		Fragment communityFragment = new HeaderCommunityFragment();
		communityFragment.setArguments(communityArgs);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.selected_header_fragment, communityFragment, null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Finds the tab by its visible text and selects it; when no tab text matches, nothing happens.
	 * If the tab was not already selected, TabLayout calls onTabSelected, which re-enters the
	 * matching select*Tab method and shows its forms list. On that inner pass the tab is already
	 * selected, so only onTabReselected fires and the calls stop.
	 */
	private void selectHeaderTab(String selectedTabName) {
		TabLayout headersTabLayout = (TabLayout) findViewById(R.id.header_tabs);
		for (int i = 0; i < headersTabLayout.getTabCount(); i++) {
			if (headersTabLayout.getTabAt(i).getText().toString().equals(selectedTabName)) {
				headersTabLayout.selectTab(headersTabLayout.getTabAt(i), true);
				break;
			}
		}
	}

	private void selectRentTab() {
		selectHeaderTab(RENT_CATEGORY);
		setHeadersBackground(RENT_CATEGORY);
		Bundle rentHeaderArgs = new Bundle();
		// The last parsed balance, or 0.0 before any parse.
		rentHeaderArgs.putDouble("CURRENT_BALANCE", currentRentBalance);
		Fragment rentFragment = new HeaderRentFragment();
		rentFragment.setArguments(rentHeaderArgs);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.selected_header_fragment, rentFragment, null);
		transaction.commitAllowingStateLoss();
	}

	private void selectRepairsTab() {
		selectHeaderTab(REPAIRS_CATEGORY);
		setHeadersBackground(REPAIRS_CATEGORY);
		Bundle repairsHeaderArgs = new Bundle();
		repairsHeaderArgs.putSerializable("REPAIRS_LIST", repairs);
		Fragment repairsFragment = new HeaderRepairsFragment();
		repairsFragment.setArguments(repairsHeaderArgs);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.selected_header_fragment, repairsFragment, null);
		transaction.commitAllowingStateLoss();
	}

	private void selectTenancyTab() {
		selectHeaderTab(TENANCY_CATEGORY);
		setHeadersBackground(TENANCY_CATEGORY);
		Bundle tenancyArgs = new Bundle();
		// getSelectedTenancy can return null, in which case the fragment receives a null tenancy.
		tenancyArgs.putSerializable("TENANCY", getSelectedTenancy());
		Fragment tenancyFragment = new HeaderTenancyFragment();
		tenancyFragment.setArguments(tenancyArgs);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.selected_header_fragment, tenancyFragment, null);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Uses the image named "hico-" plus the category when it exists, and otherwise the
	 * app_background drawable. Screens narrower than Application.SCREEN_WIDTH_LARGE get a
	 * downsampled centre crop. Larger screens get the full image and a taller header.
	 */
	private void setHeadersBackground(String headerCategory) {
		if (ResourceFileManager.imageExists("hico-" + headerCategory)) {
			findViewById(R.id.launch_screen_headers).setBackground(null);
			try {
				if (getResources().getConfiguration().smallestScreenWidthDp < Application.SCREEN_WIDTH_LARGE) {
					// The smallest screen width converted to pixels: 360dp at 480 dpi gives 360 *
					// 480 / 160 = 1080.
					int requiredDimension = getResources().getConfiguration().smallestScreenWidthDp * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;

					// ensure the background image will still be big enough
					int scaleFactor = 1;
					BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
					// This first pass only fills outWidth and outHeight; no pixels are decoded.
					decodeOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(ResourceFileManager.getImageResourceFileName("hico-" + headerCategory).getAbsolutePath(), decodeOptions);

					// imageWidth is the width of the centre two-thirds crop made below. The sample
					// factor doubles while halving the crop still leaves at least
					// requiredDimension pixels. With outWidth 6000 and a requirement of 1080:
					// 4000/1/2 = 2000 doubles the factor to 2, then 4000/2/2 = 1000 stops, so the
					// crop is 2000 pixels wide.
					int imageWidth = decodeOptions.outWidth * 2 / 3;
					while (imageWidth / scaleFactor / 2 >= requiredDimension) {
						scaleFactor *= 2;
					}

					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					// The factor is always a power of two, which BitmapFactory applies as is.
					bitmapOptions.inSampleSize = scaleFactor;
					Bitmap originalBackground = BitmapFactory.decodeFile(ResourceFileManager.getImageResourceFileName("hico-" + headerCategory).getAbsolutePath(), bitmapOptions);
					// decodeFile returns null for a file it cannot decode, and the ImageView then
					// keeps its previous drawable.
					if (originalBackground != null) {
						// Crops away one sixth from each side: a 3000-pixel-wide bitmap yields x =
						// 500 and width = 2000.
						originalBackground = Bitmap.createBitmap(originalBackground, originalBackground.getWidth() / 6, 0, originalBackground.getWidth() * 2 / 3, originalBackground.getHeight());
						Drawable newBackground = new BitmapDrawable(getResources(), originalBackground);
						((ImageView) findViewById(R.id.launch_screen_headers_background)).setImageDrawable(newBackground);
					}
				} else {
					((ImageView) findViewById(R.id.launch_screen_headers_background)).setImageDrawable(Drawable.createFromPath(ResourceFileManager.getImageResourceFileName("hico-" + headerCategory).getAbsolutePath()));

					// Half the smallest width, converted to pixels and rounded. The division is on
					// int dp first, so 801dp at density 2.0 gives 400 * 2.0 + 0.5, which truncates
					// to 800. The header is only ever made taller, never shorter.
					int dpHeight = (int) (getResources().getConfiguration().smallestScreenWidthDp / 2 * getResources().getDisplayMetrics().density + 0.5f);
					LinearLayout layoutImage = findViewById(R.id.launch_screen_headers);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutImage.getLayoutParams();
					if (dpHeight > params.height) {
						params.height = dpHeight;
						layoutImage.setLayoutParams(params);
					}
				}
			} catch (FileNotFoundException ex) {
			}
			// Runs whether or not the file lookup threw. When it threw, the ImageView shows
			// whatever drawable it held before.
			findViewById(R.id.launch_screen_headers_background).setVisibility(View.VISIBLE);
		} else {
			// With no category image, the header layout gets the default drawable and the image
			// view is hidden.
			findViewById(R.id.launch_screen_headers_background).setVisibility(View.GONE);
			findViewById(R.id.launch_screen_headers).setBackgroundResource(R.drawable.app_background);
		}
	}

	/**
	 * Shows exactly one of the four category lists. An id that is none of them hides all four. The
	 * contact-us and extras lists are not affected.
	 */
	private void showFormsList(int listId) {
		findViewById(R.id.tenancy_forms_list).setVisibility(listId == R.id.tenancy_forms_list ? View.VISIBLE : View.GONE);
		findViewById(R.id.rent_forms_list).setVisibility(listId == R.id.rent_forms_list ? View.VISIBLE : View.GONE);
		findViewById(R.id.repairs_forms_list).setVisibility(listId == R.id.repairs_forms_list ? View.VISIBLE : View.GONE);
		findViewById(R.id.community_forms_list).setVisibility(listId == R.id.community_forms_list ? View.VISIBLE : View.GONE);
	}

	/**
	 * The order matters. The id is set first because the loaders started below find their tenancy
	 * through getSelectedTenancy. Cached responses for this tenancy are then parsed, so the header
	 * has data while the requests run. Finally, updateSelectedTab rebuilds the visible header
	 * fragment from those cached values.
	 */
	private void switchTenancy(String newTenancyId) {
		this.selectedTenancyId = newTenancyId;
		SharedPreferences settings = getSharedPreferences("launchScreen", MODE_PRIVATE);
		settings.edit().putString("selectedTenancyId", selectedTenancyId).apply();

		updateTenancySharedStorageValues(newTenancyId);
		// Rent and repairs caches are kept per tenancy, under keys such as "getRentBalance_"
		// followed by the tenancy id.
		if (getSharedPreferences("launchScreen", MODE_PRIVATE).contains("getRentBalance_" + selectedTenancyId)) {
			loadRentInformation(getSharedPreferences("launchScreen", MODE_PRIVATE).getString("getRentBalance_" + selectedTenancyId, null));
		}
		// A response only reaches the screen if this tenancy is still selected when it arrives;
		// see onPostExecute.
		new LoadRentInformationActivity().execute();
		if (getSharedPreferences("launchScreen", MODE_PRIVATE).contains("getActiveRepairs_" + selectedTenancyId)) {
			loadRepairsInformation(getSharedPreferences("launchScreen", MODE_PRIVATE).getString("getActiveRepairs_" + selectedTenancyId, null));
		}
		new LoadRepairsInformationActivity().execute();
		updateSelectedTab();
	}

	/**
	 * Rebuilds whichever header fragment is showing, so it gets fresh arguments. Nothing happens
	 * when the container has no header fragment yet, for example before the first form load has
	 * built the tabs.
	 */
	private void updateSelectedTab() {
		if (getSupportFragmentManager().findFragmentById(R.id.selected_header_fragment) instanceof HeaderTenancyFragment) {
			selectTenancyTab();
		} else if (getSupportFragmentManager().findFragmentById(R.id.selected_header_fragment) instanceof HeaderRentFragment) {
			selectRentTab();
		} else if (getSupportFragmentManager().findFragmentById(R.id.selected_header_fragment) instanceof HeaderRepairsFragment) {
			selectRepairsTab();
		} else if (getSupportFragmentManager().findFragmentById(R.id.selected_header_fragment) instanceof HeaderCommunityFragment) {
			selectCommunityTab();
		}
	}

	/**
	 * The panel is visible while either flag is set, and form loading takes priority for the text.
	 * With only a reference update running at 40%, the text is the downloading string followed by
	 * " - 40%".
	 */
	private void updateStatus() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout panelLayout = findViewById(R.id.status_panel);
				TextView textView = findViewById(R.id.status_panel_text);
				panelLayout.setVisibility(isReferenceDataUpdateInProgress || isLoadingForms ? View.VISIBLE : View.GONE);
				if (isLoadingForms) {
					textView.setText(R.string.updating);
				} else if (isReferenceDataUpdateInProgress) {
					textView.setText(getString(R.string.downloading_ref_data) + " - " + referenceDataPercentage + "%");
				}
			}
		});
	}

	/**
	 * Writes each tenancy data entry into SharedStorage under "SS_" plus its name; PersonId, for
	 * example, becomes SS_PersonId. Nothing is written when the id matches no tenancy.
	 */
	private void updateTenancySharedStorageValues(String tenancyId) {
		Tenancy tenancy = findTenancy(tenancyId);
		if (tenancy != null) {
			for (Object entryObject : tenancy.getTenancyData().entrySet()) {
				Map.Entry tenancyData = (Map.Entry) entryObject;
				SharedStorage.Instance.setValue("SS_" + (String) tenancyData.getKey(), (String) tenancyData.getValue());
			}
		}
	}

	//==============================================================================
	// Class public method
	//==============================================================================

	@Override
	public void onBackPressed() {
		// Each back press closes one overlay, checked in the order contact us, settings, forms.
		// Only when none is open does the activity's normal back handling run.
		if (contactUsMenu != null && contactUsMenu.getVisibility() == View.VISIBLE) {
			contactUsMenu.setVisibility(View.GONE);
			return;
		}
		if (settingsMenu != null && settingsMenu.getVisibility() == View.VISIBLE) {
			settingsMenu.setVisibility(View.GONE);
			return;
		}
		if (formsMenu != null && formsMenu.getVisibility() == View.VISIBLE) {
			formsMenu.setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the window out of screenshots and screen recording. It is skipped in
		// developer mode.
		if (!ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

		setContentView(R.layout.activity_launch_screen);

		// The reference update service and task manager can be null before the application is
		// ready, as the null checks in onDestroy show, so this activity registers with them only
		// in the ready callback.
		Application.registerApplicationReadyListener(new ApplicationReadyListener() {
			@Override
			public void onApplicationPreparationStateChange(String stageName) {
			}
			
			@Override
			public void onApplicationReady() {
				// A launch screen destroyed before the application got ready registers nothing.
				if (isDestroyed()) {
					return;
				}
				Application.getReferenceUpdate().registerUpdatingListener(LaunchScreenActivity.this);
				Application.getReferenceUpdate().registerCompletedListener(LaunchScreenActivity.this);
				Application application = (Application) getApplicationContext();
				TaskManager taskManager = application.getTaskManager();
				taskManager.registerTaskCompletedListener(LaunchScreenActivity.this);
				taskManager.registerTaskClosingListener(LaunchScreenActivity.this);
				// Picks up an update that was already running when the screen registered.
				isReferenceDataUpdateInProgress = Application.getReferenceUpdate().isInProgress();
			}
		});

		// get new messages
		MessagingManager.Instance.synchroniseMessages();
		// Unread-count changes arrive through onMessagesUpdated, which refreshes the badge.
		MessagingManager.Instance.registerMessagesUpdatedListener(this);

		TabLayout headersTabLayout = (TabLayout) findViewById(R.id.header_tabs);
		// Maps the selected tab's text to a header fragment and forms list. A tab whose text
		// matches none of the four category strings is ignored.
		TabLayout.OnTabSelectedListener headerOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
			public void onTabReselected(TabLayout.Tab tab) {

			}

			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getText().toString().equals(getString(R.string.launch_screen_tenancy))) {
					selectTenancyTab();
					showFormsList(R.id.tenancy_forms_list);
				} else if (tab.getText().toString().equals(getString(R.string.launch_screen_rent))) {
					selectRentTab();
					showFormsList(R.id.rent_forms_list);
				} else if (tab.getText().toString().equals(getString(R.string.launch_screen_repairs))) {
					selectRepairsTab();
					showFormsList(R.id.repairs_forms_list);
				} else if (tab.getText().toString().equals(getString(R.string.launch_screen_community))) {
					selectCommunityTab();
					showFormsList(R.id.community_forms_list);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}
		};
		headersTabLayout.addOnTabSelectedListener(headerOnTabSelectedListener);
		//Populate Forms List(s)
		new LoadLaunchScreenActivity().execute((Void) null);

		//Contact Us Overlay
		contactUsMenu = (FrameLayout) findViewById(R.id.activity_launch_screen_contact_us_menu);
		//Settings Overlay
		settingsMenu = (FrameLayout) findViewById(R.id.activity_launch_screen_settings_menu);
		//Forms Overlay
		formsMenu = (FrameLayout) findViewById(R.id.activity_launch_screen_forms_menu);

		// The log upload, reference-data reset and update check entries exist only in developer
		// mode.
		if (!ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false)) {
			findViewById(R.id.activity_launch_screen_settings_upload_logs).setVisibility(View.GONE);
			findViewById(R.id.activity_launch_screen_settings_reset_refdata).setVisibility(View.GONE);
			findViewById(R.id.activity_launch_screen_settings_check_for_updates).setVisibility(View.GONE);
		}

		// Taps that reach the overlay frame itself, rather than one of its clickable entries,
		// close that overlay.
		findViewById(R.id.activity_launch_screen_contact_us_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contactUsMenu.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.activity_launch_screen_settings_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				settingsMenu.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.activity_launch_screen_forms_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				formsMenu.setVisibility(View.GONE);
			}
		});

		// With contact-us forms loaded, this button toggles the contact-us overlay. Otherwise it
		// opens the first form named "Contact Us" from getForms(), or does nothing if there is
		// none. Either way, the other two overlays close first.
		findViewById(R.id.activity_launch_screen_menu_contact_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				settingsMenu.setVisibility(View.GONE);
				formsMenu.setVisibility(View.GONE);
				if (contactUsForms != null && contactUsForms.size() > 0) {
					contactUsMenu.setVisibility(contactUsMenu.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
				} else {
					try {
						for (Object key : SelfServiceFormManager.getInstance().getForms()) {
							if (key instanceof FormDetails && ((FormDetails) key).getName().equals(CONTACT_US_CATEGORY)) {
								// openForm reads the task manager's task list. The surrounding
								// catch logs anything thrown, including before the application is
								// ready.
								openForm((((FormDetails) key).getId()));
								break;
							}
						}
					} catch (Exception ex) {
						EventLog.logException(LogSeverity.Error, ex);
					}
				}
			}
		});

		findViewById(R.id.activity_launch_screen_menu_messages).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contactUsMenu.setVisibility(View.GONE);
				settingsMenu.setVisibility(View.GONE);
				formsMenu.setVisibility(View.GONE);
				startActivity(new Intent(LaunchScreenActivity.this, MessagesActivity.class));
			}
		});

		// Toggles the settings overlay and closes the other two, so at most one overlay is open at
		// a time.
		findViewById(R.id.activity_launch_screen_menu_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contactUsMenu.setVisibility(View.GONE);
				formsMenu.setVisibility(View.GONE);
				settingsMenu.setVisibility(settingsMenu.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
			}
		});

		findViewById(R.id.activity_launch_screen_menu_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contactUsMenu.setVisibility(View.GONE);
				settingsMenu.setVisibility(View.GONE);
				formsMenu.setVisibility(formsMenu.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
			}
		});

		findViewById(R.id.activity_launch_screen_settings_change_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ChangePasswordDialog(LaunchScreenActivity.this).show();
			}
		});

		findViewById(R.id.activity_launch_screen_settings_change_my_details).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Opens the change-details form by its id. Any exception while looking up the
					// definition is logged and shown as a system-error dialog with an OK button.
					startActivity(new Intent(LaunchScreenActivity.this, TaskActivity.class).putExtra("FormId", FormManager.getInstance().getFormDefinition(getString(R.string.change_details_form)).getId()));
				} catch (Exception ex) {
					EventLog.logException(ex);
					showDialog(getString(R.string.system_error), getString(R.string.dialog_ok_button_text), null);
				}
			}
		});

		findViewById(R.id.activity_launch_screen_settings_upload_logs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LaunchScreenActivity.this, UploadLogsActivity.class));
			}
		});

		findViewById(R.id.activity_launch_screen_settings_reset_refdata).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Application application = (Application) getApplication();
				// Wipes the stored reference data and asks the user to restart the app.
				Application.getReferenceUpdate().wipeAllRefData();
				showDialog("Ref data wiped - please restart the app", getString(R.string.dialog_ok_button_text), null);
			}
		});

		findViewById(R.id.activity_launch_screen_settings_check_for_updates).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Application.getReferenceUpdate().synchroniseReferenceData();
			}
		});

		findViewById(R.id.activity_launch_screen_settings_log_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Application) getApplication()).clearSavedUser();
				// Clearing the launchScreen preferences removes the selected tenancy and all
				// cached tenancy, rent and repairs responses together with the saved user.
				getSharedPreferences("launchScreen", MODE_PRIVATE).edit().clear().apply();
				startActivity(new Intent(LaunchScreenActivity.this, LoginActivity.class));
				finish();
			}
		});

		final Spinner tenancyAddressSpinner = (Spinner) findViewById(R.id.tenancy_address_spinner);
		tenancyAddressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> adapterView, View view, final int position, long id) {
				// Recolours the text of the view the spinner is showing, which is the first
				// dropdown_item_text under it.
				TextView dropdownTextView = adapterView.findViewById(R.id.dropdown_item_text);
				if (dropdownTextView != null) {
					dropdownTextView.setTextColor(getResources().getColor(R.color.ftss_header_text_colour));
				}
				// tenancies is non-null here because it backs the spinner's adapter.
				final String newTenancyId = tenancies.get(position).getTenancyId();
				// Until the task manager exists the selection is handled again once the
				// application is ready, because the task list is read just below.
				if (((Application) getApplication()).getTaskManager() == null) {
					Application.registerApplicationReadyListener(new ApplicationReadyListener() {
						@Override
						public void onApplicationPreparationStateChange(String stageName) {
						}

						@Override
						public void onApplicationReady() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Re-enters this handler on the UI thread with the original
									// arguments, so the position is looked up again in tenancies
									// at that time.
									onItemSelected(adapterView, view, position, id);
								}
							});
						}
					});
					return;
				}
				// Choosing a different tenancy while any task exists needs confirmation. Choosing
				// the already selected tenancy, or having no tasks, switches at once; the
				// selection the spinner reports when its adapter is first set takes this path.
				if (!newTenancyId.equals(selectedTenancyId) && ((Application) getApplication()).getTaskManager().getTaskList().size() > 0) {
					showDialog(getString(R.string.launch_screen_tasks_in_progress), getString(R.string.dialog_ok_button_text), new Runnable() {
						@Override
						public void run() {
							// The loop walks a snapshot, so changes that abandon or delete make to
							// the manager's list cannot disturb it. A task whose deletion throws
							// is logged, and the loop moves on to the next task.
							ArrayList<Task> taskList = new ArrayList<>();
							taskList.addAll(((Application) getApplication()).getTaskManager().getTaskList());
							for (Task task : taskList) {
								try {
									task.abandon();
									task.delete();
								} catch (FailedToSaveTaskException ex) {
									EventLog.logException(ex);
								}
							}
							switchTenancy(tenancies.get(position).getTenancyId());
							// Reloading the forms refreshes the progress indicators, which depend
							// on tasks in progress.
							new LaunchScreenActivity.LoadLaunchScreenActivity().execute((Void) null);
						}
					}, getString(R.string.dialog_cancel_button_text), new Runnable() {
						@Override
						public void run() {
							// Cancel moves the spinner back to the selected tenancy. The spinner
							// then reports that position, whose id equals selectedTenancyId, so
							// the handler calls switchTenancy without asking again.
							tenancyAddressSpinner.setSelection(tenancies.indexOf(getSelectedTenancy()));
						}
					});
				} else {
					switchTenancy(tenancies.get(position).getTenancyId());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// Do nothing
			}
		});

		//Selected Tenancy Id
		selectedTenancyId = getSharedPreferences("launchScreen", MODE_PRIVATE).getString("selectedTenancyId", null);
		
		//Populate Tenancy List
		if (getSharedPreferences("launchScreen", MODE_PRIVATE).contains("getPersonTenancies")) {
			// selectedTenancyId has to be read before this call, because loadTenancies uses it to
			// choose the spinner position. Parsing the cached list first lets the screen show
			// tenancies before the network request returns.
			loadTenancies(getSharedPreferences("launchScreen", MODE_PRIVATE).getString("getPersonTenancies", null));
		}
		// The network copy replaces the screen's data only when it differs from the cached one.
		new LaunchScreenActivity.LoadTenanciesActivity().execute();

		// A saved state means a recreation, such as after rotation, so the message in the launch
		// intent is opened only on a first creation.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra("MessageId")) {
				startActivity(new Intent(LaunchScreenActivity.this, MessagesActivity.class).putExtra("MessageId", intent.getStringExtra("MessageId")));
			}
		}
	}

	/**
	 * Reads the count from MessagingManager rather than from the event's message list. INVISIBLE
	 * hides the badge while keeping its space in the layout.
	 */
	@Override
	public void onMessagesUpdated(DataEventObject<List<Message>> messages) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView messagesCountView = (TextView) findViewById(R.id.activity_launch_screen_menu_messages_count);
				MessagingManager messagingManager = MessagingManager.Instance;
				if (messagingManager.getNumberOfUnreadMessages() == 0) {
					messagesCountView.setVisibility(View.INVISIBLE);
				} else {
					messagesCountView.setVisibility(View.VISIBLE);
					messagesCountView.setText(Integer.toString(messagingManager.getNumberOfUnreadMessages()));
				}
			}
		});
	}

	/**
	 * Forwards a MessageId from an intent delivered to the running activity. Unlike onCreate, it
	 * has no saved-state check.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.hasExtra("MessageId")) {
			startActivity(new Intent(LaunchScreenActivity.this, MessagesActivity.class).putExtra("MessageId", intent.getStringExtra("MessageId")));
		}
	}

	/**
	 * Puts the status panel back to the forms-loading text; the reload's onPostExecute clears it.
	 */
	@Override
	public void onReferenceUpdateCompleted(ReferenceUpdateCompletionDetails details) {
		isLoadingForms = true;
		isReferenceDataUpdateInProgress = false;
		updateStatus();
		new LaunchScreenActivity.LoadLaunchScreenActivity().execute((Void) null);
	}

	@Override
	public void onReferenceUpdateUpdating(DataEventObject<ReferenceUpdateProgressDetails> referenceUpdateProgressDetailsDataEventObject) {
		isReferenceDataUpdateInProgress = true;
		if (referenceUpdateProgressDetailsDataEventObject.getData().getCompletedFileCount() != null && referenceUpdateProgressDetailsDataEventObject.getData().getTotalFileCount() != null) {
			// Integer division truncates: 3 files of 8 give 300 / 8 = 37%. Either count being null
			// shows 0%.
			referenceDataPercentage = referenceUpdateProgressDetailsDataEventObject.getData().getCompletedFileCount() * 100 / referenceUpdateProgressDetailsDataEventObject.getData().getTotalFileCount();
		} else {
			referenceDataPercentage = 0;
		}
		updateStatus();
	}

	@Override
	public void onResume() {
		((Application) getApplication()).checkIfInactivityPasswordPromptRequired(this);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// A finished or recreated launch screen leaves the listeners that onCreate registered.
		MessagingManager.Instance.unregisterMessagesUpdatedListener(this);
		// The null checks cover a screen that is destroyed before the application is ready, when
		// these services may not exist yet.
		if (Application.getReferenceUpdate() != null) {
			Application.getReferenceUpdate().unregisterUpdatingListener(this);
			Application.getReferenceUpdate().unregisterCompletedListener(this);
		}
		TaskManager taskManager = ((Application) getApplicationContext()).getTaskManager();
		if (taskManager != null) {
			taskManager.unregisterTaskCompletedListener(this);
			taskManager.unregisterTaskClosingListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		// Android 13 and later need runtime permission to post notifications, so permission is
		// requested on each start until it is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(ApplicationBase.getGlobalContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
			}
		}
		// The client version is checked on every start; a failed check logs the user out through
		// CheckClientVersionActivity.onPostExecute.
		new LaunchScreenActivity.CheckClientVersionActivity().execute((Void) null);
		super.onStart();
	}

	@Override
	public void onTaskClosing(CancelEventObject<ITask> event) {
		// The forms are reloaded so the lists and progress indicators reflect the closed task.
		// onTaskCompleted does the same for a completed task.
		new LaunchScreenActivity.LoadLaunchScreenActivity().execute((Void) null);
	}

	@Override
	public void onTaskCompleted(EventObject event) {
		new LaunchScreenActivity.LoadLaunchScreenActivity().execute((Void) null);
	}

	/**
	 * The first task with the same form type decides what happens. For a submittable form, the
	 * user chooses between resuming it and starting again, which abandons and deletes the task. A
	 * multi-part form, a definition lookup failure, or no existing task opens the form straight
	 * away. Every path sends only the FormId, so resuming and a fresh open start TaskActivity the
	 * same way.
	 */
	public void openForm(final UUID formTypeId) {
		boolean showingDialog = false;
		Application application = (Application) getApplication();
		List<Task> taskList = application.getTaskManager().getTaskList();
		for (final Task task : taskList) {
			if (task.getFormTypeId() != null && task.getFormTypeId().equals(formTypeId)) {
				try {
					if (!task.getWorkingTask().getFormDefinition().isTasksNotSubmittable()) {
						showingDialog = true;
						showDialog(this.getString(R.string.task_existing_data_message), this.getString(R.string.task_existing_data_resume), new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(LaunchScreenActivity.this, TaskActivity.class);
								intent.putExtra("FormId", formTypeId);
								LaunchScreenActivity.this.startActivity(intent);
							}
						}, this.getString(R.string.task_existing_data_start_again), new Runnable() {
							@Override
							public void run() {
								try {
									task.abandon();
									task.delete();
								} catch (FailedToSaveTaskException ex) {
									EventLog.logException(ex);
								}
								Intent intent = new Intent(LaunchScreenActivity.this, TaskActivity.class);
								intent.putExtra("FormId", formTypeId);
								LaunchScreenActivity.this.startActivity(intent);
							}
						});
					}
				} catch (UnknownFormException | IOException e) {
					EventLog.logException(e);
				}
				// Only the first matching task is considered, whether or not a dialog was shown.
				break;
			}
		}
		if (!showingDialog) {
			Intent intent = new Intent(this, TaskActivity.class);
			intent.putExtra("FormId", formTypeId);
			startActivity(intent);
		}
	}

	//==============================================================================
	// Class nested types
	//==============================================================================
	
	public class LoadLaunchScreenActivity extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The private constructor limits creation to this activity. onCreate, the tenancy switch,
		 * reference-update completion and task events all start the load.
		 */
		private LoadLaunchScreenActivity() {
		}

		/**
		 * Runs on the worker thread, so the form-list fields change off the UI thread. An
		 * exception returns false, leaving earlier fields with their new values and later ones
		 * with their old values. onPostExecute ignores the Boolean.
		 */
		public Boolean doInBackground(Void... args) {
			try {
				SelfServiceFormManager.getInstance().refreshForms();
				tenancyForms = SelfServiceFormManager.getInstance().getForms(TENANCY_CATEGORY);
				rentForms = SelfServiceFormManager.getInstance().getForms(RENT_CATEGORY);
				repairsForms = SelfServiceFormManager.getInstance().getForms(REPAIRS_CATEGORY);
				communityForms = SelfServiceFormManager.getInstance().getForms(COMMUNITY_CATEGORY);
				contactUsForms = SelfServiceFormManager.getInstance().getForms(CONTACT_US_CATEGORY);
				// Built in a local list and assigned once, so otherForms is never seen half
				// filled.
				List<FormDetails> loadedOtherForms = new ArrayList<>();
				for (Object key : SelfServiceFormManager.getInstance().getForms()) {
					if (key instanceof FormDetails) {
						loadedOtherForms.add((FormDetails) key);
					}
				}
				otherForms = loadedOtherForms;
			} catch (Exception ex) {
				EventLog.logException(LogSeverity.Error, ex);
				return false;
			}
			return true;
		}

		/**
		 * Rebuilds the header tabs from the category keys and the loaded lists. Errors inside the
		 * try are logged and do not stop the forms lists from being rebuilt below.
		 */
		public void onPostExecute(Boolean b) {
			try {
				ArrayList<String> allowedTabs = new ArrayList<>();
				for (Object key : SelfServiceFormManager.getInstance().getForms()) {
					// The contact-us key only ever makes its button visible; nothing in this
					// method hides it again. Any other key becomes a tab only when it names one of
					// the four categories and that category's list is non-empty.
					if ((key instanceof FormDetails && ((FormDetails) key).getName().equals(CONTACT_US_CATEGORY)) || (key instanceof String && key.equals(CONTACT_US_CATEGORY))) {
						findViewById(R.id.activity_launch_screen_menu_contact_us).setVisibility(View.VISIBLE);
					} else {
						if (
							(key.equals(TENANCY_CATEGORY) && !tenancyForms.isEmpty()) ||
							(key.equals(RENT_CATEGORY) && !rentForms.isEmpty()) ||
							(key.equals(REPAIRS_CATEGORY) && !repairsForms.isEmpty()) ||
							(key.equals(COMMUNITY_CATEGORY) && !communityForms.isEmpty())
						) {
							allowedTabs.add((String) key);
						}
					}
				}
				// Unless follow_menu_layout_order is set, the tabs always appear in the fixed
				// order tenancy, rent, repairs, community. When it is set, they keep the order of
				// getForms().
				if (!getResources().getBoolean(R.bool.follow_menu_layout_order)) {
					ArrayList<String> orderedTabs = new ArrayList<>();
					if (allowedTabs.contains(TENANCY_CATEGORY)) {
						orderedTabs.add(TENANCY_CATEGORY);
					}
					if (allowedTabs.contains(RENT_CATEGORY)) {
						orderedTabs.add(RENT_CATEGORY);
					}
					if (allowedTabs.contains(REPAIRS_CATEGORY)) {
						orderedTabs.add(REPAIRS_CATEGORY);
					}
					if (allowedTabs.contains(COMMUNITY_CATEGORY)) {
						orderedTabs.add(COMMUNITY_CATEGORY);
					}
					allowedTabs = orderedTabs;
				}
				// The first tab added is the one whose header is built and shown after the
				// rebuild.
				boolean isFirstTab = true;
				TabLayout headersTabLayout = (TabLayout) findViewById(R.id.header_tabs);
				headersTabLayout.removeAllTabs();
				for (String category : allowedTabs) {
					if (category.equals(TENANCY_CATEGORY)) {
						TabLayout.Tab tenancyTab = headersTabLayout.newTab();
						tenancyTab.setText(R.string.launch_screen_tenancy);
						headersTabLayout.addTab(tenancyTab);
						if (isFirstTab) {
							selectTenancyTab();
							isFirstTab = false;
						}
					} else if (category.equals(RENT_CATEGORY)) {
						TabLayout.Tab rentTab = headersTabLayout.newTab();
						rentTab.setText(R.string.launch_screen_rent);
						headersTabLayout.addTab(rentTab);
						if (isFirstTab) {
							selectRentTab();
							isFirstTab = false;
						}
					} else if (category.equals(REPAIRS_CATEGORY)) {
						TabLayout.Tab repairsTab = headersTabLayout.newTab();
						repairsTab.setText(R.string.launch_screen_repairs);
						headersTabLayout.addTab(repairsTab);
						if (isFirstTab) {
							selectRepairsTab();
							isFirstTab = false;
						}
					} else if (category.equals(COMMUNITY_CATEGORY)) {
						TabLayout.Tab communityTab = headersTabLayout.newTab();
						communityTab.setText(R.string.launch_screen_community);
						headersTabLayout.addTab(communityTab);
						if (isFirstTab) {
							selectCommunityTab();
							isFirstTab = false;
						}
					}
				}
				// The change-my-details entry is hidden when that form is already visible among
				// the forms, and shown otherwise.
				findViewById(R.id.activity_launch_screen_settings_change_my_details).setVisibility(SelfServiceFormManager.containsVisibleForm(getString(R.string.change_details_form)) ? View.GONE : View.VISIBLE);
				findViewById(R.id.activity_launch_screen_menu_messages).setVisibility(getResources().getBoolean(R.bool.messaging_enabled) ? View.VISIBLE : View.GONE);
				// The menu button appears only when at least one form was loaded into otherForms.
				findViewById(R.id.activity_launch_screen_menu_menu).setVisibility(otherForms.size() > 0 ? View.VISIBLE : View.GONE);
			} catch (Exception ex) {
				EventLog.logException(LogSeverity.Error, ex);
			}
			// These calls run outside the try so the lists are refreshed even when building the
			// tabs failed. The four categories use tiles, while contact us and extras use plain
			// rows.
			updateFormsList(R.id.tenancy_forms_list, tenancyForms, true, "tenancy");
			updateFormsList(R.id.rent_forms_list, rentForms, true, "rent");
			updateFormsList(R.id.repairs_forms_list, repairsForms, true, "repairs");
			updateFormsList(R.id.community_forms_list, communityForms, true, "community");
			updateFormsList(R.id.contact_us_forms_list, contactUsForms, false, "contact us");
			updateFormsList(R.id.other_forms_list, otherForms, false, "extras");
			// The loading flag is cleared before the status refresh, and the header is rebuilt
			// last so it uses the newest rent, repairs and tenancy data.
			isLoadingForms = false;
			updateStatus();
			updateSelectedTab();
		}

		/**
		 * The element's own colour wins if it differs from the base text colour, then the page
		 * colour, then the base. For example, with the icon colour equal to the text colour, the
		 * tenancy page colour is used. An unrecognised element name leaves elementColour at 0,
		 * which is returned whenever the base colour is not 0.
		 */
		private int getItemColourForPage(String elementName, String pageName) {
			int elementColour = 0;
			switch (elementName) {
				case "icon" :
					elementColour = getResources().getColor(R.color.ftss_icon_colour);
					break;
				case "progress indicator" :
					elementColour = getResources().getColor(R.color.ftss_progress_indicator_colour);
					break;
			}
			int pageColour = 0;
			switch (pageName) {
				case "tenancy" :
					pageColour = getResources().getColor(R.color.ftss_tenancy_page_colour);
					break;
				case "rent" :
					pageColour = getResources().getColor(R.color.ftss_rent_page_colour);
					break;
				case "repairs" :
					pageColour = getResources().getColor(R.color.ftss_repairs_page_colour);
					break;
				case "community" :
					pageColour = getResources().getColor(R.color.ftss_community_page_colour);
					break;
				case "contact us" :
					pageColour = getResources().getColor(R.color.ftss_contact_us_page_colour);
					break;
				case "settings" :
					pageColour = getResources().getColor(R.color.ftss_settings_page_colour);
					break;
				case "extras" :
					pageColour = getResources().getColor(R.color.ftss_extras_page_colour);
					break;
			}
			int baseColour = getResources().getColor(R.color.ftss_text_colour);
			if (elementColour != baseColour) {
				return elementColour;
			} else if (pageColour != baseColour) {
				return pageColour;
			} else {
				return baseColour;
			}
		}
		
		/**
		 * The badge shows only for a form with a task in progress that is not multi-part. A failed
		 * definition lookup counts as not multi-part. A null view is skipped.
		 */
		private void setViewBasedOnProgress(ImageView imageView, String formName) {
			if (imageView != null) {
				boolean isFormStarted = ((Application) getApplicationContext()).getTaskManager().isTaskInProgress(formName, null);
				boolean isFormMultiPart = false;
				try {
					isFormMultiPart = FormManager.getInstance().getFormDefinition(formName).isTasksNotSubmittable();
				} catch (Exception ex) { }
				if (isFormStarted && !isFormMultiPart) {
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Clears the list view and rebuilds it, leaving it empty for a null list. In tile layout,
		 * the quick-actions row comes first, even for an empty list, followed in developer mode by
		 * an alert naming the first discovery configuration's environment. The first two forms
		 * become tiles and the rest become rows.
		 */
		private void updateFormsList(int listId, List<FormDetails> forms, boolean useTilesLayout, String category) {
			ViewGroup formsListLayout = (LinearLayout) findViewById(listId);
			formsListLayout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (forms != null) {
				if (useTilesLayout) {
					LinearLayout quickActionsLayout = (LinearLayout) inflater.inflate(R.layout.fragment_forms_list_quick_actions, null);
					formsListLayout.addView(quickActionsLayout);
					if (ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false)) {
						DiscoveryServiceLocation serverInfo = DiscoveryServiceConfiguration.getServiceConfigurations().get(0);
						LinearLayout alertLayout = (LinearLayout) inflater.inflate(R.layout.fragment_forms_list_alert, null);
						((TextView) alertLayout.findViewById(R.id.developer_mode_alert_text)).setText("Developer Mode: " + serverInfo.getEnvironment());
						formsListLayout.addView(alertLayout);
					}
					if (forms.size() >= 1) {
						ImageView tile1 = (ImageView) quickActionsLayout.findViewById(R.id.quick_action_1);
						setViewBasedOnProgress((ImageView) quickActionsLayout.findViewById(R.id.quick_action_1_progress), forms.get(0).getName());
						((ImageView) quickActionsLayout.findViewById(R.id.quick_action_1_progress)).setColorFilter(getItemColourForPage("progress indicator", category));
						Drawable quickAction1Image = ResourceOrAssetFileRetriever.getQuickActionImage(forms.get(0).getName(), LaunchScreenActivity.this);
						tile1.setImageDrawable(quickAction1Image);
						tile1.setContentDescription(forms.get(0).getName());
						tile1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The listener captures the list passed to this call, so a tap
								// opens from that list even after the field has been replaced by a
								// later load.
								openForm(forms.get(0).getId());
							}
						});
						((TextView) quickActionsLayout.findViewById(R.id.quick_action_1_text)).setText(forms.get(0).getDisplayName());
					}
					if (forms.size() >= 2) {
						ImageView tile2 = (ImageView) quickActionsLayout.findViewById(R.id.quick_action_2);
						setViewBasedOnProgress((ImageView) quickActionsLayout.findViewById(R.id.quick_action_2_progress), forms.get(1).getName());
						((ImageView) quickActionsLayout.findViewById(R.id.quick_action_2_progress)).setColorFilter(getItemColourForPage("progress indicator", category));
						Drawable quickAction2Image = ResourceOrAssetFileRetriever.getQuickActionImage(forms.get(1).getName(), LaunchScreenActivity.this);
						tile2.setImageDrawable(quickAction2Image);
						tile2.setContentDescription(forms.get(1).getName());
						tile2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								openForm(forms.get(1).getId());
							}
						});
						((TextView) quickActionsLayout.findViewById(R.id.quick_action_2_text)).setText(forms.get(1).getDisplayName());
					}
					// Forms from index 2 onward become rows; with 5 forms, indexes 0 and 1 are
					// tiles and 2, 3 and 4 are rows.
					for (final FormDetails form : forms.size() >= 3 ? forms.subList(2, forms.size()) : new ArrayList<FormDetails>()) {
						LinearLayout formsListItem = (LinearLayout) inflater.inflate(R.layout.fragment_forms_list_item, null);
						setViewBasedOnProgress((ImageView) formsListItem.findViewById(R.id.fragment_forms_list_item_progress), form.getName());
						((ImageView) formsListItem.findViewById(R.id.fragment_forms_list_item_progress)).setColorFilter(getItemColourForPage("progress indicator", category));
						((TextView) formsListItem.findViewById(R.id.fragment_forms_list_item_text)).setText(form.getDisplayName());
						Drawable formItemImage = ResourceOrAssetFileRetriever.getFormIconImage(form.getName(), LaunchScreenActivity.this);
						((ImageView) formsListItem.findViewById(R.id.fragment_forms_list_item_image)).setImageDrawable(formItemImage);
						// Icon tinting is controlled by the enableIconTint resource flag.
						if (getResources().getBoolean(R.bool.enableIconTint)) {
							((ImageView) formsListItem.findViewById(R.id.fragment_forms_list_item_image)).setColorFilter(getItemColourForPage("icon", category));
						}
						formsListLayout.addView(formsListItem);
						formsListItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openForm(form.getId());
							}
						});
					}
				} else {
					// Every form becomes a row. The progress badge is not tinted in this layout.
					for (final FormDetails form : forms) {
						LinearLayout formsListItem = (LinearLayout) inflater.inflate(R.layout.fragment_forms_list_item, null);
						setViewBasedOnProgress((ImageView) formsListItem.findViewById(R.id.fragment_forms_list_item_progress), form.getName());
						((TextView) formsListItem.findViewById(R.id.fragment_forms_list_item_text)).setText(form.getDisplayName());
						Drawable formItemImage = ResourceOrAssetFileRetriever.getFormIconImage(form.getName(), LaunchScreenActivity.this);
						((ImageView) formsListItem.findViewById(R.id.fragment_forms_list_item_image)).setImageDrawable(formItemImage);
						if (getResources().getBoolean(R.bool.enableIconTint)) {
							((ImageView) formsListItem.findViewById(R.id.fragment_forms_list_item_image)).setColorFilter(getItemColourForPage("icon", category));
						}
						formsListLayout.addView(formsListItem);
						formsListItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openForm(form.getId());
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Runs the client version check on a worker thread. A true result means this client is not
	 * allowed to continue, and onPostExecute then logs the user out in the same way as the
	 * settings menu's log out.
	 */
	public class CheckClientVersionActivity extends AsyncTask<Void, Void, Boolean> {

		private CheckClientVersionActivity() {
		}

		public Boolean doInBackground(Void... args) {
			// When the client is already flagged offline for this reason, the user is logged out
			// without another network call.
			if (RemoteConnectionState.getInstance().isOfflineDueToClientManagement()) {
				return true;
			}
			NewUserCredentials userCredentials = NewAuthenticator.getInstance().getCurrentCredentials();
			// The check runs only when both a user name and a pass token are present; otherwise
			// the result is false.
			if (!StringUtility.isNullOrEmpty(userCredentials.getUserName()) && !StringUtility.isNullOrEmpty(userCredentials.getPassToken())) {
				UserLoginResult checkClientResult = ClientValidationUtils.checkClientVersion(userCredentials.getUserName(), userCredentials.getPassToken());
				// A null result, or a validation that succeeded, lets the user stay logged in. A
				// failed validation is recorded on RemoteConnectionState before returning true.
				if (checkClientResult != null && !checkClientResult.getClientValidationResult().isValidationSucceeded()) {
					RemoteConnectionState.getInstance().setOfflineDueToClientManagement(checkClientResult.getClientValidationResult());
					return true;
				}
			}
			return false;
		}

		public void onPostExecute(Boolean b) {
			if (b) {
				((Application) getApplication()).clearSavedUser();
				getSharedPreferences("launchScreen", MODE_PRIVATE).edit().clear().apply();
				startActivity(new Intent(LaunchScreenActivity.this, LoginActivity.class));
				finish();
			}
		}
	}

	public class LoadRentInformationActivity extends AsyncTask<Void, Void, String> {

		/**
		 * Set on the worker thread only when the request succeeds, so it is non-null whenever
		 * onPostExecute receives a non-null result.
		 */
		private String requestTenancyId;

		private LoadRentInformationActivity() {
		}

		public String doInBackground(Void... args) {
			// The tenancy is read when the task runs, so the request is for whichever tenancy is
			// selected at that time.
			Tenancy tenancy = getSelectedTenancy();
			if (tenancy != null) {

				TaskWithData formItems = new TaskWithData();
				// A request envelope with the current time, a random form type id, the signed-in
				// user name and an empty form type name. The four tenancy identifiers are added
				// below as string items.
				formItems.setCreatedAt(new DateTime());
				formItems.setFormTypeId(UUID.randomUUID());
				formItems.setUserName(NewAuthenticator.getInstance().getCurrentCredentials().getUserName());
				formItems.setFormTypeName("");

				StringDataItem personIdItem = new StringDataItem();
				personIdItem.setName("PersonId");
				personIdItem.setValue(tenancy.getPersonId());
				formItems.addDataItem(personIdItem);

				StringDataItem rentAccountItem = new StringDataItem();
				rentAccountItem.setName("RentAccountId");
				rentAccountItem.setValue(tenancy.getRentAccountId());
				formItems.addDataItem(rentAccountItem);

				StringDataItem tenancyIdItem = new StringDataItem();
				tenancyIdItem.setName("TenancyId");
				tenancyIdItem.setValue(tenancy.getTenancyId());
				formItems.addDataItem(tenancyIdItem);

				StringDataItem propertyIdItem = new StringDataItem();
				propertyIdItem.setName("PropertyId");
				propertyIdItem.setValue(tenancy.getPropertyId());
				formItems.addDataItem(propertyIdItem);

				// The outcome is read as soon as send returns, through getSucceeded, getResult and
				// getException.
				ProcessRequestCommsRequest request = new ProcessRequestCommsRequest("SS App.GetRentBalance", formItems.saveToXmlString());
				CommsScheduler.Instance.send(request);

				if (!request.getSucceeded()) {
					EventLog.logException(LogSeverity.Error, request.getException());
					return null;
				} else {
					// The raw response is cached under the id of the tenancy the request was made
					// for.
					requestTenancyId = tenancy.getTenancyId();
					// The cache is written with apply even if the tenancy is no longer selected,
					// so switching back shows this response at once.
					getSharedPreferences("launchScreen", MODE_PRIVATE).edit().putString("getRentBalance_" + requestTenancyId, request.getResult()).apply();
					return request.getResult();
				}
			}
			return null;
		}

		public void onPostExecute(String result) {
			// A null result (no tenancy selected or a failed request), or a response for a tenancy
			// no longer selected, leaves the cached figures on screen.
			if (result != null && requestTenancyId.equals(selectedTenancyId)) {
				loadRentInformation(result);
				updateSelectedTab();
			}
		}
	}

	/**
	 * Uses the same request body as the rent loader, but sends "SS App.GetActiveRepairs" and
	 * caches under "getActiveRepairs_" plus the tenancy id.
	 */
	public class LoadRepairsInformationActivity extends AsyncTask<Void, Void, String> {

		private String requestTenancyId;

		private LoadRepairsInformationActivity() {
		}

		public String doInBackground(Void... args) {
			Tenancy tenancy = getSelectedTenancy();
			if (tenancy != null) {

				TaskWithData formItems = new TaskWithData();
				formItems.setCreatedAt(new DateTime());
				formItems.setFormTypeId(UUID.randomUUID());
				formItems.setUserName(NewAuthenticator.getInstance().getCurrentCredentials().getUserName());
				formItems.setFormTypeName("");

				StringDataItem personIdItem = new StringDataItem();
				personIdItem.setName("PersonId");
				personIdItem.setValue(tenancy.getPersonId());
				formItems.addDataItem(personIdItem);

				StringDataItem rentAccountItem = new StringDataItem();
				rentAccountItem.setName("RentAccountId");
				rentAccountItem.setValue(tenancy.getRentAccountId());
				formItems.addDataItem(rentAccountItem);

				StringDataItem tenancyIdItem = new StringDataItem();
				tenancyIdItem.setName("TenancyId");
				tenancyIdItem.setValue(tenancy.getTenancyId());
				formItems.addDataItem(tenancyIdItem);

				StringDataItem propertyIdItem = new StringDataItem();
				propertyIdItem.setName("PropertyId");
				propertyIdItem.setValue(tenancy.getPropertyId());
				formItems.addDataItem(propertyIdItem);

				ProcessRequestCommsRequest request = new ProcessRequestCommsRequest("SS App.GetActiveRepairs", formItems.saveToXmlString());
				CommsScheduler.Instance.send(request);

				if (!request.getSucceeded()) {
					EventLog.logException(LogSeverity.Error, request.getException());
					return null;
				} else {
					requestTenancyId = tenancy.getTenancyId();
					getSharedPreferences("launchScreen", MODE_PRIVATE).edit().putString("getActiveRepairs_" + requestTenancyId, request.getResult()).apply();
					return request.getResult();
				}
			}
			return null;
		}

		public void onPostExecute(String result) {
			// A null result, or a response for a tenancy that is no longer selected, leaves the
			// cached repairs on screen.
			if (result != null && requestTenancyId.equals(selectedTenancyId)) {
				loadRepairsInformation(result);
				updateSelectedTab();
			}
		}
	}

	/**
	 * Fetches the person's tenancy list with no request payload.
	 */
	public class LoadTenanciesActivity extends AsyncTask<Void, Void, String> {

		private LoadTenanciesActivity() {
		}

		public String doInBackground(Void... args) {
			ProcessRequestCommsRequest request = new ProcessRequestCommsRequest("SS App.GetPersonTenancies", null);
			CommsScheduler.Instance.send(request);

			if (!request.getSucceeded()) {
				EventLog.logException(LogSeverity.Error, request.getException());
				return null;
			} else if (request.getResult().equals(getSharedPreferences("launchScreen", MODE_PRIVATE).getString("getPersonTenancies", null))) {
				return null;
			} else {
				// The new response is cached before it is returned, so the next onCreate parses it
				// first.
				getSharedPreferences("launchScreen", MODE_PRIVATE).edit().putString("getPersonTenancies", request.getResult()).apply();
				return request.getResult();
			}
		}

		public void onPostExecute(String result) {
			// Runs on the UI thread, which loadTenancies needs because it changes views.
			if (result != null) {
				loadTenancies(result);
			}
		}
	}
}
