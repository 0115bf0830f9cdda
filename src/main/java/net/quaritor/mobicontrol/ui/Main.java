package net.quaritor.mobicontrol.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogFragment;
import net.quaritor.mobicontrol.ui.background.WorkerFragment;
import net.quaritor.mobicontrol.ui.contentmanagement.BackKeyOverrideHandler;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryFragment;
import net.quaritor.mobicontrol.ui.deviceconfiguration.DeviceConfigurationFragment;
import net.quaritor.mobicontrol.ui.views.EntryItem;
import net.quaritor.mobicontrol.ui.views.MenuListViewAdapter;
import net.quaritor.mobicontrol.ui.views.SlidingMenuView;
import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * The agent's main screen: a title bar over the content fragment, and a side menu that slides in
 * from the left to switch between device configuration, app catalog, content library, messages
 * and the event log.
 */
public class Main extends FragmentActivity {

    /**
     * Share of the screen width the open menu takes.
     */
    private static final float MENU_WIDTH_RATIO = 0.8f;

    @Inject
    private Logger logger;

    @Inject
    private FontManager fontManager;

    private TitleBarManager titleBarManager;
    private SlidingMenuView slidingMenu;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
        // The screen draws its own title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sliding_menu_layout);

        final LayoutInflater inflater = LayoutInflater.from(this);
        final View menuView = inflater.inflate(R.layout.menu, null);
        final View contentView = inflater.inflate(R.layout.content, null);
        titleBarManager = new TitleBarManager(this, contentView);

        slidingMenu = (SlidingMenuView) findViewById(R.id.slidingmenulayout);
        slidingMenu.setViews(menuView, contentView);
        slidingMenu.initViews(Arrays.asList(menuView, contentView), 1, new SlidingMenuView.SizeCallback() {
            @Override
            public void getViewSize(final int idx, final int menuWidth, final int menuHeight, final int[] dims) {
                dims[0] = idx == 0 ? (int) (menuWidth * MENU_WIDTH_RATIO) : menuWidth;
                dims[1] = menuHeight;
            }

            @Override
            public void onGlobalLayout() {
            }
        });
        contentView.findViewById(R.id.btn_slide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                slidingMenu.toggleMenu();
            }
        });
        initMenu((ListView) menuView.findViewById(R.id.menu));

        if (savedInstanceState == null) {
            // The catalog and library screens run their downloads on this headless fragment.
            getSupportFragmentManager().beginTransaction().add(new WorkerFragment(), WorkerFragment.TAG).commit();
            showFragment(new DeviceConfigurationFragment());
        }
        logger.debug("[Main][onCreate] - started, app_starting=%s", getIntent().getBooleanExtra("app_starting", false));
    }

    private void initMenu(final ListView menuList) {
        final List<EntryItem> entries = new ArrayList<EntryItem>();
        entries.add(new EntryItem(getString(R.string.device_details_title), new F<Fragment, Void>() {
            @Override
            public Fragment f(final Void ignored) {
                return new DeviceConfigurationFragment();
            }
        }, R.drawable.device_config));
        entries.add(new EntryItem(getString(R.string.app_catalog_title), new F<Fragment, Void>() {
            @Override
            public Fragment f(final Void ignored) {
                return new AppCatalogFragment();
            }
        }, R.drawable.app_cat));
        entries.add(new EntryItem(getString(R.string.content_management_title), new F<Fragment, Void>() {
            @Override
            public Fragment f(final Void ignored) {
                return new ContentLibraryFragment();
            }
        }, R.drawable.content_lib));
        entries.add(new EntryItem(getString(R.string.message_center_title), new F<Fragment, Void>() {
            @Override
            public Fragment f(final Void ignored) {
                return new MessageCenterFragment();
            }
        }, R.drawable.message_center));
        entries.add(new EntryItem(getString(R.string.str_tab_log), new F<Fragment, Void>() {
            @Override
            public Fragment f(final Void ignored) {
                return new EventLogFragment();
            }
        }, R.drawable.icon_event_log_normal));
        entries.add(new EntryItem(getString(R.string.support_title), new F<Fragment, Void>() {
            @Override
            public Fragment f(final Void ignored) {
                return new SupportFragment();
            }
        }, R.drawable.support));

        menuList.setAdapter(new MenuListViewAdapter(this, entries, fontManager));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                titleBarManager.resetButtons();
                showFragment(entries.get(position).getFragment());
                slidingMenu.hideMenu();
            }
        });
    }

    /**
     * Replaces the content without a back stack entry: the menu, not Back, moves between the
     * screens.
     */
    private void showFragment(final Fragment fragment) {
        getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, fragment).commit();
    }

    public TitleBarManager getTitleBarManager() {
        return titleBarManager;
    }

    /**
     * Back first closes search, then lets the shown fragment step back, then closes the menu.
     */
    @Override
    public void onBackPressed() {
        final Fragment current = getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        if (titleBarManager.handleBackKey()) {
            return;
        }
        if (current instanceof BackKeyOverrideHandler && ((BackKeyOverrideHandler) current).handleBackKey()) {
            return;
        }
        if (slidingMenu.isMenuShown()) {
            slidingMenu.hideMenu();
            return;
        }
        super.onBackPressed();
    }
}
