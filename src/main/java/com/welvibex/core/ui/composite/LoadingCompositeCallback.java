/*
 * Receives refresh requests; ContentLoadingComposite passes force false when a refresh is already
 * running.
 */
package com.welvibex.core.ui.composite;

public interface LoadingCompositeCallback {

	void onRefresh(boolean force);
}
