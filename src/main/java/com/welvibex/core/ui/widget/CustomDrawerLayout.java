package com.welvibex.core.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.welvibex.core.R;

/**
 * Gère un panneau secondaire coulissant (menu).
 */
@SuppressWarnings("unused")
public class CustomDrawerLayout extends DrawerLayout {

  /** Ecouteur des événements de coulissement du panneau secondaire du menu */
  private final DrawerListener mDrawerListener = new DrawerListener() {
    // Each callback reaches the toggle first, then the listener given to setDrawerListener; either
    // may be null.
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
      if (mDrawerToggle != null) {
        mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
      }
      if (mDrawerListenerStub != null) {
        mDrawerListenerStub.onDrawerSlide(drawerView, slideOffset);
      }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
      if (mDrawerToggle != null) {
        mDrawerToggle.onDrawerOpened(drawerView);
      }
      if (mDrawerListenerStub != null) {
        mDrawerListenerStub.onDrawerOpened(drawerView);
      }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
      if (mDrawerToggle != null) {
        mDrawerToggle.onDrawerClosed(drawerView);
      }
      if (mDrawerListenerStub != null) {
        mDrawerListenerStub.onDrawerClosed(drawerView);
      }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
      if (mDrawerToggle != null) {
        mDrawerToggle.onDrawerStateChanged(newState);
      }
      if (mDrawerListenerStub != null) {
        mDrawerListenerStub.onDrawerStateChanged(newState);
      }
    }
  };

  /**
   * Null until a toggle is set. Every use is null-checked, so toggle-related calls do nothing
   * without one.
   */
  private ActionBarDrawerToggle mDrawerToggle;
  /**
   * Holds the listener passed to setDrawerListener. The listener registered on DrawerLayout is
   * always mDrawerListener, which relays to this one.
   */
  private DrawerListener mDrawerListenerStub;
  private View.OnClickListener mNavigationClickListener;
  /**
   * Resource ids read from XML, 0 when the attribute is absent. The setDrawerToggle overloads that
   * take no ids use them.
   */
  private int mDrawerContentDescOpen, mDrawerContentDescClose;
  /**
   * A menu item with this id toggles the end drawer in onOptionsItemSelected. The default is 0.
   */
  private int mExtraIndicatorId;
  /**
   * These flags track the start drawer (main menu) and the end drawer (extra). Both start true,
   * and onFinishInflate resets them from whether each drawer exists.
   */
  private boolean mDrawerIndicatorEnabled;
  private boolean mDrawerIndicatorEnabledExtra;

  public CustomDrawerLayout(Context context) {
    this(context, null);
  }

  public CustomDrawerLayout(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.drawerLayoutStyle);
  }

  public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs, defStyleAttr);
  }

  /**
   * The flags are set before initStyleable because setDrawerToggle copies mDrawerIndicatorEnabled
   * into the new toggle. The relay listener goes through super.setDrawerListener because the
   * override below only stores an external listener.
   */
  private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
    // états par défaut des indicateurs "hamburger"
    mDrawerIndicatorEnabled = true;
    mDrawerIndicatorEnabledExtra = true;

    // initialise le gestionnaire d'événement pour tous les tiroirs
    super.setDrawerListener(mDrawerListener);
    initStyleable(context, attrs, defStyleAttr);
  }

  @SuppressLint("RtlHardcoded")
  private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr) {
    final TypedArray a = context.obtainStyledAttributes(
        attrs, R.styleable.CustomDrawerLayout, defStyleAttr, 0);

    // A color of 0, which is also the value when the attribute is missing, leaves DrawerLayout's
    // default scrim unchanged.
    final int scrimColor = a.getColor(R.styleable.CustomDrawerLayout_scrimColor, 0);
    if (scrimColor != 0) {
      setScrimColor(scrimColor);
    }

    // initialise les ombres des panneaux secondaires
    final Drawable shadowLeft = a.getDrawable(R.styleable.CustomDrawerLayout_drawerShadowLeft);
    // Shadows are tied to the physical LEFT and RIGHT edges, so they do not swap in right-to-left
    // layouts.
    if (shadowLeft != null) {
      setDrawerShadow(shadowLeft, Gravity.LEFT);
    }
    final Drawable shadowRight = a.getDrawable(R.styleable.CustomDrawerLayout_drawerShadowRight);
    if (shadowRight != null) {
      setDrawerShadow(shadowRight, Gravity.RIGHT);
    }

    // initialise l'id de l'icône hamburger
    setExtraIndicatorId(a.getResourceId(R.styleable.CustomDrawerLayout_extraIndicatorId, 0));

    // initialise les textes de description de l'action menu
    mDrawerContentDescOpen = a.getResourceId(R.styleable.CustomDrawerLayout_drawerToggle_contentDescOpen, 0);
    // Both ids must be read before the toggle is created below, because setDrawerToggle(Activity)
    // uses them.
    mDrawerContentDescClose = a.getResourceId(R.styleable.CustomDrawerLayout_drawerToggle_contentDescClose, 0);

    // initialise l'action toggle
    if (context instanceof Activity
        && a.getBoolean(R.styleable.CustomDrawerLayout_drawerToggle_enabled, false)) {
      // The toggle is created from XML only when drawerToggle_enabled is true and the context is
      // an Activity instance. Otherwise it must be set in code.
      setDrawerToggle((Activity) context);
    }

    a.recycle();
  }

  @Override
  protected void onFinishInflate() {
    // Children exist only at this point. Each indicator is enabled exactly when its drawer is
    // present, so a missing drawer ends up locked closed. This overrides the defaults set in
    // initialize.
    super.onFinishInflate();

    // initialise les indicateurs
    setDrawerIndicatorEnabled(findDrawer(Gravity.START) != null, Gravity.START);
    setDrawerIndicatorEnabled(findDrawer(Gravity.END) != null, Gravity.END);
  }

  @Override
  public void setChildInsets(Object insets, boolean draw) {
    super.setChildInsets(insets, draw);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Forwarded so the toggle can update itself. Nothing happens without a toggle.
    if (mDrawerToggle != null) {
      mDrawerToggle.onConfigurationChanged(newConfig);
    }
  }

  @Override
  public void setDrawerListener(DrawerListener listener) {
    // Does not call super, so the parent keeps mDrawerListener, which relays to this field.
    // Passing null detaches only the external listener.
    mDrawerListenerStub = listener;
  }

  /** Définit la méthode à exécuter sur un clic de l'indicateur hamburger */
  public void setNavigationClickListener(View.OnClickListener listener) {
    // Kept so that a toggle set later receives the same listener in setDrawerToggle.
    mNavigationClickListener = listener;

    // initialise le bouton hamburger
    if (mDrawerToggle != null) {
      mDrawerToggle.setToolbarNavigationClickListener(listener);
    }
  }

  /** Active l'indicateur hamburger pour le menu principal */
  public void setDrawerToggle(Activity activity) {
    setDrawerToggle(activity, mDrawerContentDescOpen, mDrawerContentDescClose);
  }

  /**
   * Active l'indicateur hamburger pour le menu principal
   * Les textes (accessibilité) du bouton hamburger sont donnés en paramètre
   */
  public void setDrawerToggle(Activity activity, int drawerContentDescOpen, int drawerContentDescClose) {
    // Without a toolbar, the toggle works through the activity's action bar.
    setDrawerToggle(new ActionBarDrawerToggle(activity, this, drawerContentDescOpen, drawerContentDescClose));
  }

  /** Active l'indicateur hamburger pour le menu principal */
  public void setDrawerToggle(Activity activity, Toolbar toolbar) {
    setDrawerToggle(activity, toolbar, mDrawerContentDescOpen, mDrawerContentDescClose);
  }

  /**
   * Active l'indicateur hamburger pour le menu principal
   * Les textes (accessibilité) du bouton hamburger sont donnés en paramètre
   */
  public void setDrawerToggle(Activity activity, Toolbar toolbar, int drawerContentDescOpen, int drawerContentDescClose) {
    setDrawerToggle(new ActionBarDrawerToggle(activity, this, toolbar, drawerContentDescOpen, drawerContentDescClose));
  }

  /** Définit l'action toggle du menu principal */
  public void setDrawerToggle(ActionBarDrawerToggle toggle) {
    // Replaces any previous toggle, which stops receiving events because the relay listener reads
    // this field. Null removes it. A new toggle gets the stored click listener and the start
    // indicator state.
    mDrawerToggle = toggle;

    if (mDrawerToggle != null) {
      mDrawerToggle.setToolbarNavigationClickListener(mNavigationClickListener);
      mDrawerToggle.setDrawerIndicatorEnabled(mDrawerIndicatorEnabled);
    }
  }

  /**
   * Définit l'identifiant du menu associé au sous-menu droit,
   * i.e. l'identifiant de l'action du bouton hamburger permettant
   * d'afficher le sous-menu
   */
  public void setExtraIndicatorId(int indicatorId) {
    mExtraIndicatorId = indicatorId;
  }

  /** Définit l'icône de l'indicateur hamburger du menu principal */
  public void setHomeAsUpIndicator(Drawable indicatorImage) {
    if (mDrawerToggle != null) {
      mDrawerToggle.setHomeAsUpIndicator(indicatorImage);
    }
  }

  /** Définit l'icône (identifiant ; 0 pour supprimer l'icône) de l'indicateur hamburger du menu principal */
  public void setHomeAsUpIndicator(int indicatorResId) {
    if (mDrawerToggle != null) {
      mDrawerToggle.setHomeAsUpIndicator(indicatorResId);
    }
  }

  /** Active ou désactive les indicateurs hamburger pour les deux menus */
  public void setDrawerIndicatorEnabled(boolean enabled) {
    setDrawerIndicatorEnabled(enabled, Gravity.START);
    setDrawerIndicatorEnabled(enabled, Gravity.END);
  }

  /** Active ou désactive un indicateur hamburger donné par le "gravity" */
  public void setDrawerIndicatorEnabled(boolean enabled, int gravity) {
    // Resolved to absolute LEFT or RIGHT with this layout's direction. Only the start side updates
    // the toggle; the end side just records its flag.
    final int drawerGravity = getAbsoluteHorizontalGravity(this, gravity);

    if (drawerGravity == getAbsoluteHorizontalGravity(this, Gravity.START)) {
      mDrawerIndicatorEnabled = enabled;
      setDrawerToggleIndicatorEnabled(enabled);
    } else if (drawerGravity == getAbsoluteHorizontalGravity(this, Gravity.END)) {
      mDrawerIndicatorEnabledExtra = enabled;
    }

    // Disabling an indicator also locks its drawer closed, so it cannot be swiped open. Enabling
    // it unlocks the drawer.
    setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED, drawerGravity);
  }

  /** Active ou désactive un indicateur hamburger relié à la vue paramètre */
  @SuppressLint("RtlHardcoded")
  public void setDrawerIndicatorEnabled(boolean enabled, View drawerView) {
    // The view must be a child of this layout, because its LayoutParams are cast to
    // DrawerLayout.LayoutParams.
    if (drawerView == null) {
      throw new NullPointerException("View cannot be null.");
    }

    final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
    // Resolved with the drawer view's own layout direction. The other methods use this layout's
    // direction.
    final int gravity = getAbsoluteGravity(drawerView, lp.gravity);
    // A child with no horizontal gravity is not a drawer.
    if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
      throw new IllegalArgumentException("View " + drawerView
          + " is not a drawer with appropriate layout_gravity");
    }

    setDrawerIndicatorEnabled(enabled, gravity);
  }

  /** Indique si l'indicateur hamburger d'un menu (défini par le "gravity") est activé */
  @SuppressLint("RtlHardcoded")
  public boolean isDrawerIndicatorEnabled(int gravity) {
    // Any gravity that resolves to neither side, such as a vertical-only value, returns false.
    gravity = getAbsoluteHorizontalGravity(this, gravity);

    if (gravity == getAbsoluteHorizontalGravity(this, Gravity.START)) {
      return mDrawerIndicatorEnabled;
    } else if (gravity == getAbsoluteHorizontalGravity(this, Gravity.END)) {
      return mDrawerIndicatorEnabledExtra;
    }

    return false;
  }

  /** Retourne la vue ouvrable d'un menu (défini par "gravity") si elle existe */
  public View findDrawer(int gravity) {
    // Returns the first child whose absolute horizontal gravity matches. A gravity with no
    // horizontal part resolves to 0 and matches a child that has none.
    gravity = getAbsoluteHorizontalGravity(this, gravity);

    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      // Each child's gravity is resolved with that child's own layout direction.
      final LayoutParams lp = (LayoutParams) child.getLayoutParams();
      if (getAbsoluteHorizontalGravity(child, lp.gravity) == gravity) {
        return child;
      }
    }

    return null;
  }

  /** Synchronise l'état de l'indicateur hamburger du menu principal */
  public void syncState() {
    if (mDrawerToggle != null) {
      mDrawerToggle.syncState();
    }
  }

  /**
   * The start drawer is checked first. If it was open, the end drawer is left as is. Returns true
   * when a drawer was closed, so the caller can skip default back handling.
   */
  public boolean onBackPressed() {
    return closeDrawerIfNeeded(Gravity.START) || closeDrawerIfNeeded(Gravity.END);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();

    // Home toggles the start drawer only when its indicator is on, a toggle exists and the drawer
    // exists. The end drawer is then closed so both are not open together.
    if (id == android.R.id.home) {
      if (mDrawerIndicatorEnabled && mDrawerToggle != null
          && findDrawer(Gravity.START) != null
          && mDrawerToggle.onOptionsItemSelected(item)) {
        closeDrawerIfNeeded(Gravity.END);
        return true;
      }
    } else if (id == mExtraIndicatorId) {
      // Closes the start drawer first, then toggles the end drawer. A partly slid-in end drawer
      // counts as visible and is closed.
      if (mDrawerIndicatorEnabledExtra && findDrawer(Gravity.END) != null) {
        closeDrawerIfNeeded(Gravity.START);
        if (!isDrawerVisible(Gravity.END)) {
          openDrawer(Gravity.END);
        } else {
          closeDrawer(Gravity.END);
        }
        return true;
      }
    }

    // Unhandled items return false so the caller's own handling runs.
    return false;
  }

  /** Ferme un menu donné (défini par "gravity") si le menu est ouvert */
  public boolean closeDrawerIfNeeded(int gravity) {
    // isDrawerVisible is also true for a drawer that is only partly slid in.
    final boolean closeDrawer = isDrawerVisible(gravity);
    if (closeDrawer) {
      closeDrawer(gravity);
    }
    return closeDrawer;
  }

  private void setDrawerToggleIndicatorEnabled(boolean enabled) {
    if (mDrawerToggle != null) {
      mDrawerToggle.setDrawerIndicatorEnabled(enabled);
    }
  }

  /** Retourne l'orientation absolue de l'objet {@code view} selon l'orientation donnée */
  private static int getAbsoluteGravity(View view, int gravity) {
    return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(view));
  }

  /** Retourne l'orientation horizontale absolue de l'objet {@code view} selon l'orientation donnée */
  private static int getAbsoluteHorizontalGravity(View view, int gravity) {
    // Keeps only the horizontal bits, so vertical flags never affect comparisons. For example,
    // START|TOP in a left-to-right layout gives LEFT.
    return getAbsoluteGravity(view, gravity) & Gravity.HORIZONTAL_GRAVITY_MASK;
  }
}
