/*
 * Hosts the main screen: a content frame between a left menu drawer and a right drawer, where the
 * chosen menu option decides which fragment fills the frame. onCreate builds the drawers, shows
 * the home fragment, registers a local push receiver and, unless a simulated-rate preference
 * exists, starts billing setup. Menu picks go through onOptionSelected, which swaps the content
 * with showFragment and stores the option's text id in currentOption, the value that back handling
 * and repeated picks compare against. Logout runs confirmLogout, onConfirm, unregisterPushDevice
 * and then logoutUser once a non-error bus response arrives.
 */
package com.landavex.heehaw.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.pushChat.ConversationActivity;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.billing.BillingHelper;
import com.landavex.heehaw.billing.OnInventoryListener;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.ConfirmationListener;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.PurchaseStepListener;
import com.landavex.heehaw.dialogs.RenamePhoneListener;
import com.landavex.heehaw.fragments.AboutFragment;
import com.landavex.heehaw.fragments.BaseFragment;
import com.landavex.heehaw.fragments.ContactsFragment;
import com.landavex.heehaw.fragments.FragmentFactory;
import com.landavex.heehaw.fragments.HomeFragment;
import com.landavex.heehaw.fragments.SettingsFragment;
import com.landavex.heehaw.fragments.SubContactSelectListener;
import com.landavex.heehaw.fragments.menu.MenuLeftFragment;
import com.landavex.heehaw.fragments.menu.MenuRightFragment;
import com.landavex.heehaw.helpers.PublicKeyProvider;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.OptionItem;
import com.landavex.heehaw.model.PhoneNumberSettings;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.storage.PurchaseErrorStore;
import com.landavex.heehaw.j.TutorialCallback;
import com.landavex.heehaw.j.TutorialHandler;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.PhoneNumberActionListener;
import com.landavex.heehaw.views.menu.OptionSelectListener;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.PelvoniaApp;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class NavigationManagerActivity extends SecuredActivity implements View.OnClickListener,
		RenamePhoneListener, ConfirmationListener, PurchaseStepListener,
		SubContactSelectListener, TutorialCallback, OptionSelectListener {

	private static final String TAG = NavigationManagerActivity.class
			.getSimpleName();
	FrameLayout contentFrame;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * After launchHomeFragment this holds a menu option's text id, not a position, and
	 * onOptionSelected compares each new pick's text id against it.
	 */
	private int currentOption = 1;
	private FrameLayout leftDrawer;
	private HomeFragment homeFragment;
	private BaseFragment leftDrawerFragment;
	private FrameLayout rightDrawer;
	private BaseFragment rightDrawerFragment;
	private TutorialHandler dialogPresenter;
	/**
	 * Only onBackPressed and onLeftActionClicked clear this, each time they leave the picker for
	 * the About screen.
	 */
	private boolean addNumberPending = false;
	private int dialogRequestCode;
	private SimStateReceiver pushReceiver;
	BillingHelper billingHelper;
	/**
	 * Passed as the callback to every inventory query made in onProductsRetrieved.
	 */
	private OnInventoryListener billingListener = new ExchangeRateUpdater(this);
	boolean billingConnected;
	List<Product> products;
	private ArrayList<String> productIds;
	String selectedPhoneNumber;
	/**
	 * Set just before the unregister request goes out and cleared by the first bus response, so
	 * any later response of either kind is ignored.
	 */
	boolean awaitingUnregister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_manager);
		DialogManager.showLoading(this);
		initViews();

		// On recreation the saved option is looked up by position in MENU_ITEMS; an out-of-range
		// value falls back to position 0 instead of crashing.
		if (savedInstanceState != null) {
			this.currentOption = savedInstanceState.getInt("oldOption");

			try {
				onOptionSelected(MenuLeftFragment.MENU_ITEMS[currentOption]);
			} catch (IndexOutOfBoundsException ioobe) {
				currentOption = 0;
				onOptionSelected(MenuLeftFragment.MENU_ITEMS[currentOption]);
			}
		}

		// launchHomeFragment runs after any restored option, so the content frame ends on home and
		// currentOption ends as the home text id.
		DialogManager.dismissDialog();
		launchHomeFragment();
		// A notification's intent (a new task) asks for the wallet here, not in onNewIntent.
		onNewIntent(getIntent());

		// Only local broadcasts with this action and the default category reach the receiver,
		// which stays registered until onDestroy.
		IntentFilter pushIntentFilter = new IntentFilter("BROADCAST_ACTION");
		pushIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		pushReceiver = new SimStateReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
				pushIntentFilter);

		initBilling();
	}

	/**
	 * Shows the tutorial only when no presenter exists; onTutorialFinished clears the field, so a
	 * later ensurePresenter call can show it again.
	 */
	private void createPresenter() {
		if (dialogPresenter == null) {
			dialogPresenter = new TutorialHandler(this, this);
			dialogPresenter.showTutorial();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("oldOption", currentOption);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Without the extra this defaults to false, so an ordinary launch intent leaves the
		// current content as it is.
		boolean showWallet = intent.getBooleanExtra("keyBundleShowWallet",
				false);

		if (showWallet) {
			onOptionSelected(new OptionItem(R.string.menu_store,
					R.drawable.selector_optionitem_store, SettingsFragment.class));
		}
	}

	private void initViews() {
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (FrameLayout) findViewById(R.id.left_drawer);
		rightDrawer = (FrameLayout) findViewById(R.id.right_drawer);
		setupLeftDrawer();
		MessageUtil.setActionBar(actionBar);
		// The toggle is installed as the drawer listener, so drawer open and close events reach
		// it.
		drawerToggle = new NavigationDrawerToggle(this, this, drawerLayout,
				R.drawable.s01_navigation_drawer, 0, 0);
		drawerLayout.setDrawerListener(drawerToggle);
	}

	final void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(contentFrame.getWindowToken(), 0);
	}

	private void setupLeftDrawer() {
		leftDrawerFragment = MenuLeftFragment.newInstance(this);
		FragmentManager fm = getFragmentManager();
		// Clearing the back stack first means back presses are handled by onBackPressed and never
		// pop earlier content transactions.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(R.id.left_drawer, leftDrawerFragment).commit();
		setupRightDrawer();
	}

	private void setupRightDrawer() {
		rightDrawerFragment = MenuRightFragment.newInstance();
		FragmentManager fm = getFragmentManager();
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(R.id.right_drawer, rightDrawerFragment).commit();
	}

	private void removeRightDrawer() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(rightDrawerFragment);
		ft.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void launchHomeFragment() {
		// Stores the home text id, which onBackPressed and onOptionSelected both compare against.
		currentOption = R.string.menu_home;
		boolean freeTrial = getIntent().getBooleanExtra(
				"keyComesFromTrial", false);
		Log.d(TAG, "launchHomeFragment with free trial " + freeTrial);
		homeFragment = HomeFragment.newInstance(freeTrial);
		showFragment(homeFragment);
	}

	private void showFragment(Fragment fragment) {
		MessageUtil.clearMessages();

		// Home leaves the right drawer unlocked; every other screen locks it closed, so it cannot
		// be swiped open there.
		if (fragment instanceof HomeFragment) {
			setDrawerLocked(true);
		} else {
			setDrawerLocked(false);
		}

		FragmentManager fm = getFragmentManager();
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// The "TheFragment" tag is how refreshHomeFragment finds the current content.
		fm.beginTransaction()
				.replace(R.id.content_frame, fragment, "TheFragment").commit();
		drawerLayout.closeDrawer(leftDrawer);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onOptionSelected(final OptionItem currentOptionItem) {
		// Picking the option already shown only closes the menu; no new fragment is created.
		if (currentOptionItem.getTextId() == currentOption) {
			drawerLayout.closeDrawer(leftDrawer);
		} else if (currentOptionItem.getAction() > 0) {
			// Only action 20 has handling; any other positive action falls through and just
			// records its text id as current.
			switch (currentOptionItem.getAction()) {
				case 20:
					// Logout action: the current option stays unchanged
					confirmLogout();
					return;
				default:
					break;
			}
		} else if (currentOptionItem.getFragmentClass() != null) {
			// The contacts screen opens with both flags false, not in all-contacts or selection
			// mode.
			if (currentOptionItem.getFragmentClass().equals(ContactsFragment.class)) {
				Bundle args = new Bundle();
				args.putBoolean("isAllContacts", false);
				args.putBoolean("isForSelection", false);
				showFragment(FragmentFactory.createFragmentWithArgs(currentOptionItem.getFragmentClass(),
						args));
			} else if (currentOptionItem.getFragmentClass() == AboutFragment.class) {
				showFragment(FragmentFactory.createFragment(AboutFragment.class));
			} else {
				showFragment(FragmentFactory.createFragment(currentOptionItem.getFragmentClass()));
			}

			// The right drawer is removed on every screen change and rebuilt only for home, where
			// setDrawerLocked leaves it usable.
			removeRightDrawer();
			if (currentOptionItem.getFragmentClass().equals(HomeFragment.class)) {
				setupRightDrawer();
				// Home gets title 0, while other screens use their option's text id as the title.
				MessageUtil.setTitle(0);
			} else {
				MessageUtil.setTitle(currentOptionItem.getTextId());
			}
		}
		this.currentOption = currentOptionItem.getTextId();
	}

	@Override
	public void onBackPressed() {
		// Back works in a fixed order: leave a pending picker for About, else go from any non-home
		// screen to home, and only from home fall through to the default behaviour.
		if (addNumberPending) {
			showFragment(FragmentFactory.createFragment(AboutFragment.class));
			addNumberPending = false;
			clearActionBar();
		} else {
			if (currentOption != R.string.menu_home) {
				onOptionSelected(new OptionItem(R.string.menu_home,
						HomeFragment.class));
			} else {
				super.onBackPressed();
			}
		}
	}

	private void confirmLogout() {
		// Request code 11 is stored before the dialog opens; the confirmation returns through
		// onConfirm.
		dialogRequestCode = 11;
		DialogManager.showConfirmationWithOk(this,
				getString(R.string.dialog_logout_title),
				getString(R.string.dialog_logout_text),
				getString(R.string.menu_logout), this);
	}

	@Override
	public void onConfirm() {
		DialogManager.dismissDialog();
		DialogManager.showLoading(this);

		unregisterPushDevice();
	}

	private void unregisterPushDevice() {
		// This sets the prefs field that logoutUser later clears, so the unregister step has to
		// come before logout.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String pushToken = prefs.getString("prefsPushToken", "");
		awaitingUnregister = true;
		ApiClient.getInstance(this).unregisterPushDevice2(pushToken);

		// The runnable is posted after 5000 ms whether or not a response has arrived by then.
		new Handler().postDelayed(new UnregisterTimeoutRunnable(this), 5000);
	}

	@Subscribe
	public void onUnregisterPushDeviceResponse(Object response) {
		if (awaitingUnregister) {
			// An error response only clears the waiting flag; the loading dialog from onConfirm
			// stays and the user stays logged in.
			if (response instanceof ErrorEvent) {
				awaitingUnregister = false;
			} else {
				awaitingUnregister = false;
				logoutUser();
			}
		}
	}

	final void logoutUser() {
		DialogManager.dismissDialog();
		PelvoniaApp.with(this).getBaseManager().getUserManager()
				.logout(new NullGenericCallback(this));
		// Stored purchase errors, all default preferences and the data store are cleared before
		// the activity finishes.
		PurchaseErrorStore.getInstance(NavigationManagerActivity.this)
				.clearErrors();
		prefs.edit().clear().commit();
		HeeHaw.getDataStore().clear();

		// The splash screen is started only while the activity is resumed; otherwise it just
		// finishes.
		if (NavigationManagerActivity.this.resumed) {
			startActivity(new Intent(NavigationManagerActivity.this,
					SplashActivity.class));
		}

		finish();
	}

	/**
	 * Leaves the chat contact picker's action bar for the drawer mode; the chat screen then sets its
	 * own.
	 */
	private void clearActionBar() {
		actionBar.resetSpinner();
		MessageUtil.setTitle(R.string.menu_chats);
	}

	public void resetSoundPreferences() {
		Fragment newInstance = ContactsFragment.newInstance(false, false, true, this);
		showFragment(newInstance);
		// Marks the contact picker as pending, so back and onLeftActionClicked return to About.
		addNumberPending = true;
	}

	@Override
	public void onCancel2() {
		DialogManager.dismissDialog();
	}

	@Override
	public void onLeftActionClicked() {
		if (addNumberPending) {
			showFragment(FragmentFactory.createFragment(AboutFragment.class));
			addNumberPending = false;
			clearActionBar();
		} else if (drawerLayout.isDrawerOpen(rightDrawer)) {
			drawerLayout.closeDrawer(rightDrawer);
		} else if (drawerLayout.isDrawerOpen(leftDrawer)) {
			drawerLayout.closeDrawer(leftDrawer);
		} else if (!drawerLayout.isDrawerOpen(leftDrawer)) {
			drawerLayout.openDrawer(leftDrawer);
		}
	}

	/**
	 * When lock is true the right drawer is unlocked; when false it is locked closed.
	 */
	public void setDrawerLocked(boolean lock) {
		if (lock) {
			drawerLayout.setDrawerLockMode(
					DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawer);
		} else {
			drawerLayout.setDrawerLockMode(
					DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
		}
	}

	@Override
	public void onRightActionClicked() {
		// Mirror of onLeftActionClicked: it closes whichever drawer is open, left first, and otherwise
		// opens the right drawer.
		if (drawerLayout.isDrawerOpen(leftDrawer)) {
			drawerLayout.closeDrawer(leftDrawer);
		} else if (drawerLayout.isDrawerOpen(rightDrawer)) {
			drawerLayout.closeDrawer(rightDrawer);
		} else if (!drawerLayout.isDrawerOpen(rightDrawer)) {
			drawerLayout.openDrawer(rightDrawer);
		}
	}

	@Override
	public void showNumberPicker(int titleId, int acceptId, int cancelId,
			ActionBarItemListener actionBarItemListener,
			PhoneNumberActionListener phoneNumberActionListener) {
		super.showNumberPicker(titleId, acceptId, cancelId, actionBarItemListener,
				phoneNumberActionListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// @Subscribe handlers receive bus events only between onResume and onPause, so a response
		// posted while paused misses this activity.
		BusProvider.getBus().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getBus().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		DialogManager.dismissDialog();

		// Nulling the fields after release keeps a second onDestroy pass from releasing them
		// again.
		if (pushReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					pushReceiver);
			pushReceiver = null;
		}

		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	private void initBilling() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// When the simulated-rate key exists, no billing helper is made and billingHelper stays
		// null, which onDestroy allows for.
		if (!prefs.contains("exchangeRateSimulated")) {
			String key = PublicKeyProvider.getPublicKey();
			billingHelper = new BillingHelper(getApplicationContext(), key);
			billingHelper.enableDebugLogging(false);
			billingHelper.setSetupListener(new ProductCheckListener(this));
		}
	}

	@Subscribe
	public void onProductsRetrieved(ArrayList<Product> products) {
		// An empty list is ignored, so the previous products and product ids stay as they were.
		if (!(products.isEmpty()) && products.get(0) instanceof Product) {
			this.products = products;

			if (this.products.size() > 0) {
				if (productIds == null) {
					productIds = new ArrayList<String>();
				}

				// The id list is rebuilt from scratch, in product order, on each delivery.
				productIds.clear();

				for (Product p : this.products) {
					productIds.add(p.getAndroidProductId());
				}

				// The inventory query runs only once billing is connected; an
				// IllegalStateException from the helper is caught and dropped.
				if (billingConnected) {
					try {
						billingHelper.queryInventoryAsync(true, productIds,
								billingListener);
					} catch (IllegalStateException ise) {
					}
				}
			}
		}
	}

	@Override
	public void onSubContactSelected(Contact contact, SubContact subContact) {
		// Only chat contacts open a conversation; a null or non-chat contact is ignored.
		if (contact != null && contact.isChatContact()) {
			Intent intent = new Intent(this, ConversationActivity.class);
			intent.putExtra("keyBundleContact", contact);
			intent.putExtra("keyBundleSubContact", subContact);
			startActivity(intent);
		}
	}

	@Override
	public void onTutorialFinished() {
		dialogPresenter = null;
	}

	public void ensurePresenter() {
		createPresenter();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRenamed(String name) {
		String number = selectedPhoneNumber;
		TwilioPhoneNumber pno = null;

		ArrayList<TwilioPhoneNumber> twilioPhoneNumbers = HeeHaw
				.getDataStore().getUser(this).getAllocatedPhoneNumbers();

		// Finds the first allocated number that matches selectedPhoneNumber, ignoring case; with
		// no match nothing is changed or sent.
		for (TwilioPhoneNumber tpno : twilioPhoneNumbers) {
			if (tpno.getPhoneNumber().equalsIgnoreCase(number)) {
				pno = tpno;
				break;
			}
		}

		// The number's settings are replaced by a new object that holds only the new name.
		PhoneNumberSettings settings = new PhoneNumberSettings();
		settings.setName(name);

		if (pno != null) {
			pno.setNumberSettings(settings);
			ApiClient.getInstance(this).putNumberSettings2(pno.getToken(), name, false, null);
			HeeHaw.getDataStore().setSelectedPhoneNumber(this, pno);
		}
	}

	@Override
	public void onCancel3() {
	}

	@Override
	public void restartPurchaseFlow() {
		Intent purchaseIntent = new Intent(
				NavigationManagerActivity.this, PurchaseFlowActivity.class);
		// CLEAR_TOP means an existing purchase flow activity in the task is brought forward and
		// the activities above it are closed.
		purchaseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		purchaseIntent
				.putExtra("keyPurchaseNumber", true);
		startActivity(purchaseIntent);
	}

	@Override
	public void returnToNavigation() {
	}

	final void showNumberPurchasedDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("New number available shortly");
		dialog.setMessage("Your number purchase was successful, but the new number is not available to use yet.\n\nIt will be available soon.");
		dialog.setPositiveButton(android.R.string.ok, null);

		AlertDialog alert = dialog.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	final void refreshHomeFragment() {
		Fragment currentFragment = getFragmentManager().findFragmentByTag(
				"TheFragment");

		// The refresh runs only while a visible home fragment holds the content tag.
		if (currentFragment instanceof HomeFragment) {
			if (currentFragment.isVisible()) {
				((HomeFragment) currentFragment).refreshWallet();
			}
		}
	}
}
