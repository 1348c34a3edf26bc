/*
 * Builds the navigation drawer for a BaseActivity and turns item clicks into NavigationAction
 * callbacks. The constructor puts the header, items and listeners on a DrawerBuilder and keeps the
 * built Drawer, which the public methods query or update. Items are tagged with each action's id.
 * A click maps that identifier back to an action and hands it to the NavigationActionListener, and
 * the listener's boolean goes back to the drawer library as the click result.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialize.util.KeyboardUtil;

import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.base.NavigationAction;
import org.mitarex.avesha.videocallid.R;

public final class NavigationDrawerController {
	private static final String TAG = "chu";
	private final RemoteConfig userState;
	private final BaseActivity activity;
	private final NavigationActionListener navigationCallback;
	private final Drawer drawer;
	private AccountHeader headerConfig;
	private Drawer.OnDrawerItemClickListener drawerItemListener = new Drawer.OnDrawerItemClickListener() {

		@Override
		public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
			// Item identifiers are NavigationAction ordinals.
            NavigationAction action = NavigationAction.values()[(int) drawerItem.getIdentifier()];
            return navigationCallback.onNavigationItemSelected(action);
		}
	};

	public NavigationDrawerController(
			BaseActivity activity,
			RemoteConfig userState,
			Toolbar toolbar,
			NavigationActionListener callback
	) {
		// The fields are set before the builder is assembled because createHeader reads activity
		// and configureDrawer reads userState.
		this.activity = activity;
		this.userState = userState;
		this.navigationCallback = callback;
		DrawerBuilder builder = new DrawerBuilder().withActivity(activity).withToolbar(toolbar).withActionBarDrawerToggle(true)
				.withHeader(R.layout.material_nav_drawer_header).withAccountHeader(createHeader());
		configureDrawer(builder);
		builder.withOnDrawerItemClickListener(drawerItemListener).withOnDrawerListener(new Drawer.OnDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
                // Opening the drawer hides any soft keyboard left open by the current screen.
                KeyboardUtil.hideKeyboard(NavigationDrawerController.this.activity);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
		drawer = builder.build();
	}

	/**
	 * Primary items carry a title, an icon and the action id as identifier, and stay selectable
	 * unless changed afterwards, as the Subscription item is.
	 */
	private static PrimaryDrawerItem createItem(NavigationAction action) {
		return new PrimaryDrawerItem().withName(action.getTitleResId()).withIcon(action.getIconResId()).withIdentifier(
				(int) action.getId());
	}

	private void configureDrawer(DrawerBuilder builder) {
		builder.addDrawerItems(
				createItem(NavigationAction.Contacts),
				createItem(NavigationAction.Groups),
                createItem(NavigationAction.Default),
                createItem(NavigationAction.VideoStore),
                (IDrawerItem) createItem(NavigationAction.Subscription).withSelectable(false));
		// The in-call theme wizard entry and its divider appear only when remote config enables
		// them; Settings is always added last, after its own divider.
		if (userState.isIncallThemesEnabled()) {
			builder.addDrawerItems(
					new DividerDrawerItem(),
					createSecondaryItem(NavigationAction.InCallThemeWizard)
			);
		}
		builder.addDrawerItems(
				new DividerDrawerItem(),
				createSecondaryItem(NavigationAction.Settings)
		);
	}

	private static SecondaryDrawerItem createSecondaryItem(NavigationAction action) {
		return new SecondaryDrawerItem().withName(action.getTitleResId()).withIdentifier(
				(int) action.getId()
		).withSelectable(false);
	}

	/**
	 * Also keeps the built header in headerConfig; the header's profile selection list is
	 * disabled.
	 */
	private AccountHeader createHeader() {
		AccountHeaderBuilder builder = new AccountHeaderBuilder();
		builder.withActivity(activity);
		builder.withHeaderBackground(R.mipmap.bg_drawer_owner);
		builder.withSelectionListEnabled(false);
		headerConfig = builder.build();
		return headerConfig;
	}

	/**
	 * Finds the item by the same int identifier the items were built with.
	 */
	public void setItemSelected(NavigationAction action, boolean selected) {
		drawer.setSelection((int)action.getId(), selected);
	}

	public boolean isDrawerOpen() {
		return drawer.isDrawerOpen();
	}

	public void closeDrawer() {
		drawer.closeDrawer();
	}

	public interface NavigationActionListener {
		boolean onNavigationItemSelected(NavigationAction id);
	}
}
