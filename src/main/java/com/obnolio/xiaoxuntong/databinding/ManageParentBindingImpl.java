/*
 * Turns an inflated root view into a binding whose click rows all report to one ClickHandler. The
 * public constructor has mapBindings walk the layout into a 60-slot array, using INCLUDES for two
 * included layouts and VIEW_IDS for views found by id. The private constructor then casts those
 * slots into the superclass fields and its own. Twenty IndexedClickListener objects, each built
 * with this object as callback and an index from 1 to 20, are attached to rows in executeBindings
 * and lead taps into onItemClick, which looks up the current handler. A dirty-flag long, touched
 * only under synchronized(this), tells executeBindings whether to reattach everything or only pass
 * a new handler to the two included selector bindings.
 */
package com.obnolio.xiaoxuntong.databinding;

import com.obnolio.xiaoxuntong.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * Implementing ItemClickCallback lets every IndexedClickListener below share this object as its
 * target, so all taps meet in onItemClick.
 */
public class ManageParentBindingImpl extends SettingsPageBinding implements IndexedClickListener.ItemClickCallback {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	@Nullable
	private static final SparseIntArray VIEW_IDS;
	
	static {
		// 60 is the total number of binding slots and matches the count passed to mapBindings in
		// the public constructor; the two change together whenever a slot is added.
		INCLUDES = new ViewDataBinding.IncludedLayouts(60);
		// Slot 1, the LinearLayout inside the root, contains two includes. Their bindings are
		// stored in slots 22 and 23, which the private constructor casts to the included binding
		// types, and the layout resource ids tell mapBindings which layout each include inflates.
		INCLUDES.setIncludes(1, new String[] {"new_ui_apps_manage_parent_normal_layout", "new_ui_apps_manage_parent_zhaotong_layout"}, new int[] {22, 23},
				new int[] {AppResources.LayoutRes.new_ui_apps_manage_parent_normal_layout, AppResources.LayoutRes.new_ui_apps_manage_parent_zhaotong_layout});

		// Maps view ids to slots 24 to 59 for views reached by id rather than by a binding tag.
		// For example, top_bar goes to slot 24, which the private constructor casts to TopBar.
		VIEW_IDS = new SparseIntArray();
		VIEW_IDS.put(AppResources.IdRes2.top_bar, 24);
		VIEW_IDS.put(AppResources.IdRes2.interact_tip_tv, 25);
		VIEW_IDS.put(AppResources.IdRes2.notify_layout_icon, 26);
		VIEW_IDS.put(AppResources.IdRes2.notify_layout_tv, 27);
		VIEW_IDS.put(AppResources.IdRes2.chat_layout_icon, 28);
		VIEW_IDS.put(AppResources.IdRes2.chat_layout_tv, 29);
		VIEW_IDS.put(AppResources.IdRes2.comment_layout_icon, 30);
		VIEW_IDS.put(AppResources.IdRes2.comment_layout_tv, 31);
		VIEW_IDS.put(AppResources.IdRes2.class_circle_layout_icon, 32);
		VIEW_IDS.put(AppResources.IdRes2.class_circle_layout_tv, 33);
		VIEW_IDS.put(AppResources.IdRes2.school_circle_layout_icon, 34);
		VIEW_IDS.put(AppResources.IdRes2.school_circle_layout_tv, 35);
		VIEW_IDS.put(AppResources.IdRes2.contacts_layout_icon, 36);
		VIEW_IDS.put(AppResources.IdRes2.contacts_layout_tv, 37);
		VIEW_IDS.put(AppResources.IdRes2.cloud_view_layout_icon, 38);
		VIEW_IDS.put(AppResources.IdRes2.cloud_view_layout_tv, 39);
		VIEW_IDS.put(AppResources.IdRes2.sign_in_layout_icon2, 40);
		VIEW_IDS.put(AppResources.IdRes2.sign_in_layout_icon44, 41);
		VIEW_IDS.put(AppResources.IdRes2.sign_in_layout_icon3, 42);
		VIEW_IDS.put(AppResources.IdRes2.sign_in_layout_icon4, 43);
		VIEW_IDS.put(AppResources.IdRes2.teaching_tip_tv, 44);
		VIEW_IDS.put(AppResources.IdRes2.homework_layout_icon, 45);
		VIEW_IDS.put(AppResources.IdRes2.homework_layout_tv, 46);
		VIEW_IDS.put(AppResources.IdRes2.score_layout_icon, 47);
		VIEW_IDS.put(AppResources.IdRes2.score_layout_tv, 48);
		VIEW_IDS.put(AppResources.IdRes2.sign_in_layout_icon, 49);
		VIEW_IDS.put(AppResources.IdRes2.sign_in_layout_tv, 50);
		VIEW_IDS.put(AppResources.IdRes2.performance_analysis_layout_icon, 51);
		VIEW_IDS.put(AppResources.IdRes2.performance_analysis_layout_tv, 52);
		VIEW_IDS.put(AppResources.IdRes2.life_tip_tv, 53);
		VIEW_IDS.put(AppResources.IdRes2.consume_layout_icon, 54);
		VIEW_IDS.put(AppResources.IdRes2.consume_layout_tv, 55);
		VIEW_IDS.put(AppResources.IdRes2.convenient_layout_icon, 56);
		VIEW_IDS.put(AppResources.IdRes2.convenient_layout_tv, 57);
		VIEW_IDS.put(AppResources.IdRes2.nutrition_layout_icon, 58);
		VIEW_IDS.put(AppResources.IdRes2.nutrition_layout_tv, 59);
	}

	/**
	 * Starts with every bit set; the constructor's invalidateAll overwrites it with exactly 0x8,
	 * so the first executeBindings does a full rebind.
	 */
	private long mDirtyFlags = -1L;
	@NonNull
	private final ScrollView scrollView;
	@NonNull
	private final LinearLayout linearLayout;
	@NonNull
	private final RelativeLayout relativeLayout;
	/**
	 * The twenty listeners are created once in the constructor and never replaced. Because
	 * onItemClick reads this.handler at tap time, a new handler takes effect without re-attaching
	 * them.
	 */
	@Nullable
	private final View.OnClickListener mOnClickListener9;		
	@Nullable
	private final View.OnClickListener mOnClickListener13;		
	@Nullable
	private final View.OnClickListener mOnClickListener12;		
	@Nullable
	private final View.OnClickListener mOnClickListener2;		
	@Nullable
	private final View.OnClickListener mOnClickListener14;		
	@Nullable
	private final View.OnClickListener mOnClickListener1;		
	@Nullable
	private final View.OnClickListener mOnClickListener19;		
	@Nullable
	private final View.OnClickListener mOnClickListener7;		
	@Nullable
	private final View.OnClickListener mOnClickListener10;		
	@Nullable
	private final View.OnClickListener mOnClickListener8;		
	@Nullable
	private final View.OnClickListener mOnClickListener11;		
	@Nullable
	private final View.OnClickListener mOnClickListener17;		
	@Nullable
	private final View.OnClickListener mOnClickListener5;		
	@Nullable
	private final View.OnClickListener mOnClickListener20;		
	@Nullable
	private final View.OnClickListener mOnClickListener6;		
	@Nullable
	private final View.OnClickListener mOnClickListener18;		
	@Nullable
	private final View.OnClickListener mOnClickListener15;		
	@Nullable
	private final View.OnClickListener mOnClickListener3;		
	@Nullable
	private final View.OnClickListener mOnClickListener4;		
	@Nullable
	private final View.OnClickListener mOnClickListener16;		

	public ManageParentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
		// mapBindings fills the slot array before any field exists; passing it to the private
		// constructor lets the super call receive the views as arguments.
		this(bindingComponent, view, mapBindings(bindingComponent, view, 60, INCLUDES, VIEW_IDS));
	}
	private ManageParentBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
		// Each cast must match the type of the view in that slot, or construction fails with
		// ClassCastException. Slot numbers come from the layout's tags, INCLUDES and VIEW_IDS.
		super(bindingComponent, view, 2
			, (RelativeLayout) bindings[3]
			, (ImageView) bindings[28]
			, (TextView) bindings[29]
			, (RelativeLayout) bindings[5]
			, (ImageView) bindings[32]
			, (TextView) bindings[33]
			, (RelativeLayout) bindings[8]
			, (ImageView) bindings[38]
			, (TextView) bindings[39]
			, (LinearLayout) bindings[9]
			, (RelativeLayout) bindings[4]
			, (ImageView) bindings[30]
			, (TextView) bindings[31]
			, (RelativeLayout) bindings[18]
			, (ImageView) bindings[54]
			, (TextView) bindings[55]
			, (RelativeLayout) bindings[7]
			, (ImageView) bindings[36]
			, (TextView) bindings[37]
			, (RelativeLayout) bindings[19]
			, (ImageView) bindings[56]
			, (TextView) bindings[57]
			, (RelativeLayout) bindings[14]
			, (ImageView) bindings[45]
			, (TextView) bindings[46]
			, (TextView) bindings[25]
			, (TextView) bindings[53]
			, (ClassItemsBinding) bindings[22]
			, (ParentItemsBinding) bindings[23]
			, (RelativeLayout) bindings[2]
			, (ImageView) bindings[26]
			, (TextView) bindings[27]
			, (RelativeLayout) bindings[20]
			, (ImageView) bindings[58]
			, (TextView) bindings[59]
			, (RelativeLayout) bindings[17]
			, (ImageView) bindings[51]
			, (TextView) bindings[52]
			, (RelativeLayout) bindings[6]
			, (ImageView) bindings[34]
			, (TextView) bindings[35]
			, (RelativeLayout) bindings[15]
			, (ImageView) bindings[47]
			, (TextView) bindings[48]
			, (RelativeLayout) bindings[16]
			, (ImageView) bindings[49]
			, (ImageView) bindings[40]
			, (ImageView) bindings[42]
			, (ImageView) bindings[43]
			, (ImageView) bindings[41]
			, (TextView) bindings[50]
			, (TextView) bindings[44]
			, (RelativeLayout) bindings[10]
			, (RelativeLayout) bindings[12]
			, (RelativeLayout) bindings[11]
			, (RelativeLayout) bindings[13]
			, (TopBar) bindings[24]
			);
		// setTag(null) clears the binding tags that mapBindings used to find these views, leaving
		// each view's tag free for other code.
		this.headerRow.setTag(null);
		this.nameRow.setTag(null);
		this.aliasRow.setTag(null);
		this.container.setTag(null);
		this.phoneRow.setTag(null);
		this.emailRow.setTag(null);
		this.addressRow.setTag(null);
		this.birthdayRow.setTag(null);
		this.noteRow.setTag(null);
		this.scrollView = (ScrollView) bindings[0];
		this.scrollView.setTag(null);
		this.linearLayout = (LinearLayout) bindings[1];
		this.linearLayout.setTag(null);
		this.relativeLayout = (RelativeLayout) bindings[21];
		this.relativeLayout.setTag(null);
		this.groupRow.setTag(null);
		this.tagRow.setTag(null);
		this.moreRow.setTag(null);
		this.deleteRow.setTag(null);
		this.blockRow.setTag(null);
		this.reportRow.setTag(null);
		this.footerRowOne.setTag(null);
		this.footerRowTwo.setTag(null);
		this.footerRowThree.setTag(null);
		this.footerRowFour.setTag(null);
		// setRootTag stores this binding on the root view, so library lookups from that view, such
		// as DataBindingUtil.getBinding, return it.
		setRootTag(view);
		// Each listener carries this binding as callback plus its index. That index is the case
		// onItemClick switches on, and executeBindings decides which row gets which index.
		this.mOnClickListener9 = new IndexedClickListener(this, 9);
		this.mOnClickListener13 = new IndexedClickListener(this, 13);
		this.mOnClickListener12 = new IndexedClickListener(this, 12);
		this.mOnClickListener2 = new IndexedClickListener(this, 2);
		this.mOnClickListener14 = new IndexedClickListener(this, 14);
		this.mOnClickListener1 = new IndexedClickListener(this, 1);
		this.mOnClickListener19 = new IndexedClickListener(this, 19);
		this.mOnClickListener7 = new IndexedClickListener(this, 7);
		this.mOnClickListener10 = new IndexedClickListener(this, 10);
		this.mOnClickListener8 = new IndexedClickListener(this, 8);
		this.mOnClickListener11 = new IndexedClickListener(this, 11);
		this.mOnClickListener17 = new IndexedClickListener(this, 17);
		this.mOnClickListener5 = new IndexedClickListener(this, 5);
		this.mOnClickListener20 = new IndexedClickListener(this, 20);
		this.mOnClickListener6 = new IndexedClickListener(this, 6);
		this.mOnClickListener18 = new IndexedClickListener(this, 18);
		this.mOnClickListener15 = new IndexedClickListener(this, 15);
		this.mOnClickListener3 = new IndexedClickListener(this, 3);
		this.mOnClickListener4 = new IndexedClickListener(this, 4);
		this.mOnClickListener16 = new IndexedClickListener(this, 16);
		// Runs last so the first rebind sees every listener field assigned; it also replaces the
		// all-ones starting flags with the full-rebind bit.
		invalidateAll();
	}
	
	/**
	 * Receives the index of the listener that fired and passes the view on unchanged, so the
	 * handler can tell rows apart by v. Example: a tap on groupRow fires listener 1, case 1 runs,
	 * and handler.onClick receives groupRow.
	 */
	@Override
	public final void onItemClick(int position, View v) {
		boolean handlerPtr1lambda = false;
		// Cases 1 to 20 all do the same null-checked forward, so a tap does nothing while no
		// handler is set; any other position matches no case and is ignored.
		switch(position) {
			case 1: {
				// Copying the field into a local means the null check and the call use the same
				// object even if setHandler replaces it between them.
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 2: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 3: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 4: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 5: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 6: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 7: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 8: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 9: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 10: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 11: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 12: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 13: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 14: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 15: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 16: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 17: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 18: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 19: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
			case 20: {
				ClickHandler handler = this.handler;
				handlerPtr1lambda = (handler != null);
				if (handlerPtr1lambda) {
					handler.onClick(v);
				}
				break;
			}
		}
	}

	@Override
	public void setHandler(@Nullable ClickHandler Handler) {
		this.handler = Handler;
		// Only the dirty bit is set under the lock; ORing in 0x4 keeps any pending 0x8, so a
		// queued full rebind is not lost.
		synchronized(this) {
			mDirtyFlags |= 0x4L;
		}
		// Notifies observers of the clickHandler property, then requestRebind schedules
		// executeBindings, where the new handler reaches the two selector bindings.
		notifyPropertyChanged(BR.clickHandler);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		// The flags are copied and cleared in one locked step. A setHandler that arrives during
		// this pass therefore sets a fresh bit for the next pass instead of being wiped.
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		ClickHandler handler = this.handler;
		// 0x8 marks a full rebind, 0x4 a changed handler
		if ((dirtyFlags & 0x8L) != 0) {
			// Listeners are attached only on a full rebind, because they never change; a handler
			// change alone (0x4) skips this block. The row-to-index pairing here gives
			// onItemClick's positions their meaning, for example headerRow gets index 2.
			this.headerRow.setOnClickListener(this.mOnClickListener2);
			this.nameRow.setOnClickListener(this.mOnClickListener4);
			this.aliasRow.setOnClickListener(this.mOnClickListener7);
			this.container.setOnClickListener(this.mOnClickListener8);
			this.phoneRow.setOnClickListener(this.mOnClickListener3);
			this.emailRow.setOnClickListener(this.mOnClickListener17);
			this.addressRow.setOnClickListener(this.mOnClickListener6);
			this.birthdayRow.setOnClickListener(this.mOnClickListener18);
			this.noteRow.setOnClickListener(this.mOnClickListener13);
			// relativeLayout is this class's own view from slot 21, not a superclass field.
			this.relativeLayout.setOnClickListener(this.mOnClickListener20);
			this.groupRow.setOnClickListener(this.mOnClickListener1);
			this.tagRow.setOnClickListener(this.mOnClickListener19);
			this.moreRow.setOnClickListener(this.mOnClickListener16);
			this.deleteRow.setOnClickListener(this.mOnClickListener5);
			this.blockRow.setOnClickListener(this.mOnClickListener14);
			this.reportRow.setOnClickListener(this.mOnClickListener15);
			this.footerRowOne.setOnClickListener(this.mOnClickListener9);
			this.footerRowTwo.setOnClickListener(this.mOnClickListener11);
			this.footerRowThree.setOnClickListener(this.mOnClickListener10);
			this.footerRowFour.setOnClickListener(this.mOnClickListener12);
		}
		// 0xc is 0x4 | 0x8, so the selectors get the handler after either a handler change or a
		// full rebind. With flags 0x4 the block above is skipped but this one runs, and a null
		// handler is passed on as it is.
		if ((dirtyFlags & 0xcL) != 0) {

			this.genderSelector.setListener(handler);
			this.groupSelector.setListener(handler);
		}
		// Runs the included bindings in the same pass, outside the flag checks, so their own
		// pending work is flushed even when this binding had nothing dirty.
		executeBindingsOn(this.genderSelector);
		executeBindingsOn(this.groupSelector);
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Assigns rather than ORs. Dropping a pending 0x4 loses nothing, because 0x8 also
			// passes the 0xc check, so the handler still reaches the selectors.
			mDirtyFlags = 0x8L;
		}
		// The included bindings are invalidated too, so a full rebind here also reruns their
		// bindings.
		this.genderSelector.invalidateAll();
		this.groupSelector.invalidateAll();
		super.requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		if (this.genderSelector.hasPendingBindings()) {
			return true;
		}
		if (this.groupSelector.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		if (BR.clickHandler == variableId) {
			setHandler((ClickHandler) variable);
			return true;
		}
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
