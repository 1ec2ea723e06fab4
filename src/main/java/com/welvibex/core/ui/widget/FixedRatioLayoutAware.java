package com.welvibex.core.ui.widget;

/**
 * Shared by the fixed-ratio views so a ratio can be set as text or as two numbers.
 */
public interface FixedRatioLayoutAware {

  /** Définit la valeur de la clause ratio de la vue */
  void setRatio(String ratio) throws IllegalArgumentException;

  /** Définit la valeur de la clause ratio de la vue */
  void setRatio(float widthX, float heightY);
}
