package unnamed;

import android.support.v7.widget.Toolbar;
import android.view.View;

import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.base.NavigationAction;
import org.mitarex.avesha.videocallid.R;

public final class NavigationDrawerController {
	private static final String TAG = "chu";
	private final RemoteConfig userState;
	private final BaseActivity activity;
	private final NavigationActionListener navigationCallback;
	private final NavDrawer drawer;
	private NavHeader headerConfig;
	private NavDrawer.OnItemClickListener drawerItemListener = new NavDrawer.OnItemClickListener() {

		@Override
		public boolean onItemClick(View view, int position, NavDrawerItem drawerItem) {
			// Item identifiers are NavigationAction ordinals.
            NavigationAction action = NavigationAction.values()[drawerItem.getIdentifier()];
            return navigationCallback.onNavigationItemSelected(action);
		}
	};

	public NavigationDrawerController(
			BaseActivity activity,
			RemoteConfig userState,
			Toolbar toolbar,
			NavigationActionListener callback
	) {
		this.activity = activity;
		this.userState = userState;
		this.navigationCallback = callback;
		// createHeader runs here and also stores headerConfig. Items are added before the click
		// and drawer listeners.
		NavDrawerBuilder builder = new NavDrawerBuilder().withActivity(activity).withToolbar(toolbar).withActionBarToggle(true)
				.withHeaderLayout(R.layout.material_nav_drawer_header).withNavHeader(createHeader());
		configureDrawer(builder);
		builder.withOnItemClickListener(drawerItemListener).withDrawerListener(new NavDrawer.DrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
                // Uses the outer activity field; drawerView is ignored.
                DrawerHelper.onDrawerOpened(NavigationDrawerController.this.activity);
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
	 * The identifier is action.getId() cast to int, and the click handler indexes
	 * NavigationAction.values() with it. Each getId must equal its ordinal, or clicks resolve to
	 * the wrong action or throw ArrayIndexOutOfBoundsException.
	 */
	private static PrimaryNavItem createItem(NavigationAction action) {
		return new PrimaryNavItem().withName(action.getTitleResId()).withIcon(action.getIconResId()).withIdentifier(
				(int) action.getId());
	}

	/**
	 * Order: five primary items, with Subscription not selectable; then the in-call theme wizard
	 * with its divider, only when RemoteConfig enables it; then Settings last. This is read once
	 * at construction, so a later change does not rebuild the drawer.
	 */
	private void configureDrawer(NavDrawerBuilder builder) {
		builder.addItems(
				createItem(NavigationAction.Contacts),
				createItem(NavigationAction.Groups),
                createItem(NavigationAction.Default),
                createItem(NavigationAction.VideoStore),
                (NavDrawerItem) createItem(NavigationAction.Subscription).withSelectable(false));
		if (userState.isIncallThemesEnabled()) {
			builder.addItems(
					new NavDivider(),
					createSecondaryItem(NavigationAction.InCallThemeWizard)
			);
		}
		builder.addItems(
				new NavDivider(),
				createSecondaryItem(NavigationAction.Settings)
		);
	}

	/**
	 * Secondary items carry no icon and are never selectable.
	 */
	private static SecondaryNavItem createSecondaryItem(NavigationAction action) {
		return new SecondaryNavItem().withName(action.getTitleResId()).withIdentifier(
				(int) action.getId()
		).withSelectable(false);
	}

	private NavHeader createHeader() {
		NavHeaderBuilder builder = new NavHeaderBuilder();
		builder.withActivity(activity);
		builder.withBackground(R.mipmap.bg_drawer_owner);
		builder.withProfileSelection(false);
		headerConfig = builder.build();
		return headerConfig;
	}

	public void setItemSelected(NavigationAction action, boolean selected) {
		// Uses the same int identifier as createItem, so both must come from getId.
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
