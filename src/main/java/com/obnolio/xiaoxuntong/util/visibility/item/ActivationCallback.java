package com.obnolio.xiaoxuntong.util.visibility.item;

/**
 * A list item told when it becomes the active (visible) item and when it stops being it.
 */
public interface ActivationCallback {

    void setActive(int position);

    void deactivate(int position);
}
