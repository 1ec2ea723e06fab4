/*
 * Drives fragment navigation inside one container id through a FragmentManager back stack. A
 * primary fragment clears the stack and replaces the container under one entry; secondary
 * fragments are added on top, hiding the current one, each under its own entry. The mode comes
 * from stack depth, so one entry or fewer means primary. A back stack listener, added in the
 * constructor and removed by destroy, refreshes the tracked current fragment and notifies the
 * callback. Back and home presses pop secondary entries, and tabs or pages from the built-in
 * configuration can be turned into fragments.
 */
package com.welvibex.core.ui.composite;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welvibex.core.BaseConstants;
import com.welvibex.core.application.data.BuiltInConfiguration;
import com.welvibex.core.application.manager.ConfigurationManager;

public class FragmentNavigationComposite {

    public static final int FRAGMENT_MODE_PRIMARY = 0;
    public static final int FRAGMENT_MODE_SECONDARY = 1;

    /**
     * Entry names; the secondary name lets showPrimaryFragment with null pop the secondary entries
     * by name.
     */
    public static final String BACK_STACK_PRIMARY = "com.welvibex.app.ui.composite.FragmentNavigationComposite.back_stack.PRIMARY";
    public static final String BACK_STACK_SECONDARY = "com.welvibex.app.ui.composite.FragmentNavigationComposite.back_stack.SECONDARY";

    /**
     * Fragment in the container after the last change with a non-empty stack; null before that and
     * after destroy.
     */
    private Fragment mCurrentFragment;

    private final int mId;
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final FragmentNavigationCompositeCallback mFragmentNavigationCompositeCallback;

    /**
     * Held in a field so destroy can remove the same listener instance.
     */
    private final FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            onFragmentsChanged();
        }
    };

    public FragmentNavigationComposite(Context context, FragmentManager fragmentManager, int id) {
        this(context, fragmentManager, id, null);
    }

    public FragmentNavigationComposite(Context context, FragmentManager fragmentManager, int id,
            FragmentNavigationCompositeCallback fragmentNavigationCompositeCallback) {
        mId = id;
        mContext = context;
        mFragmentManager = fragmentManager;
        mFragmentNavigationCompositeCallback = fragmentNavigationCompositeCallback;

        fragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    protected void onFragmentsChanged() {
        // With an empty stack nothing updates, so mCurrentFragment keeps the fragment seen before.
        if (mFragmentManager.getBackStackEntryCount() != 0) {
            mCurrentFragment = mFragmentManager.findFragmentById(mId);

            if (mFragmentNavigationCompositeCallback != null) {
                mFragmentNavigationCompositeCallback.onFragmentsChanged();
            }

            if (mCurrentFragment != null) {
                // Both show methods hide the hint before committing, so the fragment only becomes
                // user-visible here, after the callback ran.
                mCurrentFragment.setUserVisibleHint(true);
            }
        }
    }

    /**
     * A null bundle is rejected; otherwise the container is read again so the current fragment and
     * callback match the restored stack.
     */
    public void restoreState(Bundle savedInstanceState) throws NullPointerException {
        if (savedInstanceState == null) {
            throw new NullPointerException("Saved instance state cannot be null.");
        }

        onFragmentsChanged();
    }

    public void destroy() {
        mCurrentFragment = null;
        mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    public boolean onHomePressed() {
        // In primary mode returns false without popping; in secondary mode returns what the pop
        // reports.
        return getCurrentFragmentMode() == FRAGMENT_MODE_SECONDARY && mFragmentManager.popBackStackImmediate();
    }

    public boolean onBackPressed() {
        boolean handled;

        switch (getCurrentFragmentMode()) {
            case FRAGMENT_MODE_SECONDARY: {
                // Unlike onHomePressed, reports handled whatever the pop returns.
                mFragmentManager.popBackStackImmediate();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        return handled;
    }

    public void showPrimaryFragment(Fragment fragment, int titleResource) throws IllegalStateException {
        showPrimaryFragmentInternal(fragment, titleResource, null);
    }

    public void showPrimaryFragment(Fragment fragment, CharSequence titleString) throws IllegalStateException {
        showPrimaryFragmentInternal(fragment, 0, titleString);
    }

    public void showSecondaryFragment(Fragment fragment, int titleResource) throws IllegalStateException {
        showSecondaryFragmentInternal(fragment, titleResource, null);
    }

    public void showSecondaryFragment(Fragment fragment, CharSequence titleString) throws IllegalStateException {
        showSecondaryFragmentInternal(fragment, 0, titleString);
    }

    public boolean finishFragment(Fragment fragment) {
        // Only the tracked current fragment may close itself; any other fragment returns false and
        // pops nothing.
        return fragment == mCurrentFragment && mFragmentManager.popBackStackImmediate();
    }

    public CharSequence getTitle() {
        CharSequence title = null;

        // Walks from the top entry down and keeps the first title set. Example: entries primary
        // "Home" then a secondary with no title give "Home"; an empty stack gives null.
        for (int i = mFragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
            final FragmentManager.BackStackEntry backStackEntry = mFragmentManager.getBackStackEntryAt(i);
            if (backStackEntry != null) {
                title = backStackEntry.getBreadCrumbTitle();
                if (title != null) {
                    break;
                }
            }
        }

        return title;
    }

    public Fragment instantiateMenuFragment(BuiltInConfiguration.Tab tab) {
        return instantiateMenuFragment(tab, null);
    }

    /**
     * Null when the tab is null or its default page is not in the configuration; a given Bundle is
     * modified in place.
     */
    public Fragment instantiateMenuFragment(BuiltInConfiguration.Tab tab, Bundle arguments) {
        Fragment fragment = null;

        if (tab != null) {
            BuiltInConfiguration.Page page = ConfigurationManager.Configs.getPage(tab.getDefaultPage());
            if (page != null) {
                arguments = (arguments != null) ? arguments : new Bundle();
                arguments.putSerializable(BaseConstants.EXTRA_TAB_ID, tab.getId());
                arguments.putSerializable(BaseConstants.EXTRA_TAB_GROUP, tab.getGroup());

                fragment = instantiatePageFragment(page, arguments);
            }
        }

        return fragment;
    }

    /**
     * Adds the page id and builds the fragment from the page's class name; null page gives null.
     */
    public Fragment instantiatePageFragment(BuiltInConfiguration.Page page, Bundle arguments) {
        Fragment fragment = null;

        if (page != null) {
            arguments = (arguments != null) ? arguments : new Bundle();
            arguments.putString(BaseConstants.EXTRA_PAGE_ID, page.getId());

            fragment = instantiateFragment(page.getClassName(), arguments);
        }

        return fragment;
    }

    public Fragment instantiateFragment(String fragmentClassName, Bundle arguments) {
        Fragment fragment = null;

        try {
            // Any Throwable, such as an unknown class name, is printed and null returned, so
            // callers must check for null.
            fragment = Fragment.instantiate(mContext, fragmentClassName, arguments);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return fragment;
    }

    public boolean isPrimaryMode() {
        return getCurrentFragmentMode() == FRAGMENT_MODE_PRIMARY;
    }

    public int getCurrentFragmentMode() {
        // Example: 0 or 1 entries give primary; 2 entries (primary plus one secondary) give
        // secondary.
        return mFragmentManager.getBackStackEntryCount() <= 1 ? FRAGMENT_MODE_PRIMARY : FRAGMENT_MODE_SECONDARY;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    private void showPrimaryFragmentInternal(Fragment fragment, int titleResource, CharSequence titleString) throws IllegalStateException {
        if (fragment != null) {
            // Both the pop and the commit below are queued, so the stack is cleared before the new
            // entry goes on.
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            final FragmentTransaction transaction = mFragmentManager.beginTransaction();

            fragment.setUserVisibleHint(false);
            transaction.replace(mId, fragment);

            transaction.addToBackStack(BACK_STACK_PRIMARY);

            // A nonzero title resource wins over the string; neither set leaves the entry without
            // a title.
            if (titleResource != 0) {
                transaction.setBreadCrumbTitle(titleResource);
            } else if (titleString != null) {
                transaction.setBreadCrumbTitle(titleString);
            }

            transaction.commit();
        } else {
            // A null fragment instead pops the secondary entries at once, returning to the primary
            // one.
            mFragmentManager.popBackStackImmediate(BACK_STACK_SECONDARY, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The fragment must be non-null. The current fragment is hidden, not removed, so popping this
     * entry shows it again.
     */
    private void showSecondaryFragmentInternal(Fragment fragment, int titleResource, CharSequence titleString) throws IllegalStateException {
        final FragmentTransaction transaction = mFragmentManager.beginTransaction();

        final Fragment currentFragment = mCurrentFragment;
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(false);
            transaction.hide(currentFragment);
        }

        fragment.setUserVisibleHint(false);
        transaction.add(mId, fragment);

        transaction.addToBackStack(BACK_STACK_SECONDARY);

        if (titleResource != 0) {
            transaction.setBreadCrumbTitle(titleResource);
        } else if (titleString != null) {
            transaction.setBreadCrumbTitle(titleString);
        }

        transaction.commit();
    }

    /**
     * Called after a back stack change with a non-empty stack, once the current fragment is
     * updated.
     */
    public interface FragmentNavigationCompositeCallback {

        void onFragmentsChanged();
    }
}
