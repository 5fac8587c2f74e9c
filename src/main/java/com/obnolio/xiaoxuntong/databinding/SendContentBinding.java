/*
 * Finds the send-content layout's views by id and passes them to AbstractSendContentBinding, then
 * runs the standard ViewDataBinding update cycle with nothing to bind. The static table fixes
 * where each view lands in the array that mapBindings builds. The private constructor reads those
 * slots and casts them to the parent's parameter types. There are no variables or observable
 * fields, so setVariable and onFieldChange always return false and executeBindings only clears the
 * dirty flags.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.MSScrollNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class SendContentBinding extends AbstractSendContentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Id-to-slot table: eleven ids take slots 1 to 11. Slot 0 is the root, which is why
     * mapBindings is asked for 12 slots.
     */
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    /**
     * Starts as -1, with every bit set. The constructor's invalidateAll then replaces it with 2,
     * and the value stays there until the first executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;

    static {
        VIEWS_WITH_IDS.put(AppResources.id.top_bar, 1);
        VIEWS_WITH_IDS.put(AppResources.id.et_content, 2);
        VIEWS_WITH_IDS.put(AppResources.id.tv_tip_count, 3);
        VIEWS_WITH_IDS.put(AppResources.id.msv_audio_preview, 4);
        VIEWS_WITH_IDS.put(AppResources.id.gv_upload_image, 5);
        VIEWS_WITH_IDS.put(AppResources.id.rlVideo, 6);
        VIEWS_WITH_IDS.put(AppResources.id.ivVideoPic, 7);
        VIEWS_WITH_IDS.put(AppResources.id.imageView, 8);
        VIEWS_WITH_IDS.put(AppResources.id.ivAddVoice, 9);
        VIEWS_WITH_IDS.put(AppResources.id.ivVideo, 10);
        VIEWS_WITH_IDS.put(AppResources.id.btn_send, 11);
    }

    public SendContentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, INCLUDES, VIEWS_WITH_IDS));
    }

    private SendContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's parameter order, not slot order. For example, the send button
        // from slot 11 comes first, the editor from slot 2 second, and the tip counter from slot 3
        // last.
        super(bindingComponent, root, 0, (Button) bindings[11], (MSScrollNoEmojiEditText) bindings[2], (MSGridView) bindings[5], (ImageView) bindings[8], (ImageView) bindings[9], (ImageView) bindings[10], (ImageView) bindings[7], (MSAudioPreviewView) bindings[4], (RelativeLayout) bindings[6], (TopBar) bindings[1], (TextView) bindings[3]);
        this.root = (LinearLayout) bindings[0];
        // Clears the root's layout tag before setRootTag stores this binding on the root view.
        this.root.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            long dirtyFlags = this.mDirtyFlags;
            // The read value is not used, because nothing in this layout depends on which bits
            // were set.
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Marks everything dirty and schedules executeBindings. With nothing to bind, the only
            // visible effect is that hasPendingBindings returns true until that pass runs.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
