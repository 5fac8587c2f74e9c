/*
 * Declares an abstract data-binding base for a page of tappable entries and holds final references
 * to its views. Most are icon ImageViews, label TextViews and the RelativeLayout rows around them,
 * plus a TopBar and two bindings of included layouts. A subclass hands every view to the protected
 * constructor, which stores each one and registers the two included bindings as children of this
 * binding. The only bindable variable is a ClickHandler kept in a protected field and changed
 * through the abstract setHandler, so each subclass decides how a new handler reaches the views.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class ManageParentBinding extends ViewDataBinding {

	@NonNull
	public final RelativeLayout relativeLayout0;
	@NonNull
	public final ImageView chatIcon;
	@NonNull
	public final TextView chatText;
	@NonNull
	public final RelativeLayout chatLayout;
	@NonNull
	public final ImageView classCircleIcon;
	@NonNull
	public final TextView classCircleText;
	@NonNull
	public final RelativeLayout relativeLayout8;
	@NonNull
	public final ImageView cloudViewIcon;
	@NonNull
	public final TextView cloudViewText;
	@NonNull
	public final LinearLayout linearLayout;
	@NonNull
	public final RelativeLayout relativeLayout4;
	@NonNull
	public final ImageView commentIcon;
	@NonNull
	public final TextView commentText;
	@NonNull
	public final RelativeLayout relativeLayout18;
	@NonNull
	public final ImageView consumeIcon;
	@NonNull
	public final TextView consumeText;
	@NonNull
	public final RelativeLayout relativeLayout7;
	@NonNull
	public final ImageView contactsIcon;
	@NonNull
	public final TextView contactsText;
	@NonNull
	public final RelativeLayout relativeLayout19;
	@NonNull
	public final ImageView convenientIcon;
	@NonNull
	public final TextView convenientText;
	@NonNull
	public final RelativeLayout relativeLayout14;
	@NonNull
	public final ImageView homeworkIcon;
	@NonNull
	public final TextView homeworkText;
	/**
	 * The tip TextViews stand alone, with no icon or row container paired with them.
	 */
	@NonNull
	public final TextView interactTipText;
	@NonNull
	public final TextView lifeTipText;
	/**
	 * Holds a binding of an included layout rather than a view; the constructor registers it with
	 * setContainedBinding, which ties it to this binding's rebinds.
	 */
	@NonNull
	public final AbstractMenuBinding manageParentNormal;
	@NonNull
	public final AbstractExtendedMenuBinding manageParentZhaotong;
	@NonNull
	public final ImageView notifyIcon;
	@NonNull
	public final RelativeLayout notifyLayout;
	@NonNull
	public final ImageView nutritionIcon;
	@NonNull
	public final TextView nutritionText;
	@NonNull
	public final RelativeLayout relativeLayout17;
	@NonNull
	public final ImageView performanceIcon;
	@NonNull
	public final TextView performanceText;
	@NonNull
	public final RelativeLayout relativeLayout6;
	@NonNull
	public final ImageView scoreIcon2;
	@NonNull
	public final TextView scoreText2;
	@NonNull
	public final RelativeLayout relativeLayout15;
	@NonNull
	public final ImageView scoreIcon;
	@NonNull
	public final TextView scoreText;
	@NonNull
	public final RelativeLayout relativeLayout16;
	@NonNull
	public final ImageView signInIcon;
	@NonNull
	public final TextView signInText;
	@NonNull
	public final TextView teachingTipText;
	@NonNull
	public final TopBar topBar;
	@Bindable
	protected ClickHandler handler;

	/**
	 * Parameters follow the field order one for one. A subclass that swaps two arguments of the
	 * same type, such as two ImageViews, silently swaps those views, because the compiler cannot
	 * tell them apart.
	 */
	protected ManageParentBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
		, RelativeLayout relativeLayout0
		, ImageView chatIcon
		, TextView chatText
		, RelativeLayout chatLayout
		, ImageView classCircleIcon
		, TextView classCircleText
		, RelativeLayout relativeLayout8
		, ImageView cloudViewIcon
		, TextView cloudViewText
		, LinearLayout linearLayout
		, RelativeLayout relativeLayout4
		, ImageView commentIcon
		, TextView commentText
		, RelativeLayout relativeLayout18
		, ImageView consumeIcon
		, TextView consumeText
		, RelativeLayout relativeLayout7
		, ImageView contactsIcon
		, TextView contactsText
		, RelativeLayout relativeLayout19
		, ImageView convenientIcon
		, TextView convenientText
		, RelativeLayout relativeLayout14
		, ImageView homeworkIcon
		, TextView homeworkText
		, TextView interactTipText
		, TextView lifeTipText
		, AbstractMenuBinding manageParentNormal
		, AbstractExtendedMenuBinding manageParentZhaotong
		, ImageView notifyIcon
		, RelativeLayout notifyLayout
		, ImageView nutritionIcon
		, TextView nutritionText
		, RelativeLayout relativeLayout17
		, ImageView performanceIcon
		, TextView performanceText
		, RelativeLayout relativeLayout6
		, ImageView scoreIcon2
		, TextView scoreText2
		, RelativeLayout relativeLayout15
		, ImageView scoreIcon
		, TextView scoreText
		, RelativeLayout relativeLayout16
		, ImageView signInIcon
		, TextView signInText
		, TextView teachingTipText
		, TopBar topBar
		) {
		// ViewDataBinding keeps bindingComponent and root_, and sizes its table of observed local
		// fields from localFieldCount.
		super(bindingComponent, root_, localFieldCount);
		this.relativeLayout0 = relativeLayout0;
		this.chatIcon = chatIcon;
		this.chatText = chatText;
		this.chatLayout = chatLayout;
		this.classCircleIcon = classCircleIcon;
		this.classCircleText = classCircleText;
		this.relativeLayout8 = relativeLayout8;
		this.cloudViewIcon = cloudViewIcon;
		this.cloudViewText = cloudViewText;
		this.linearLayout = linearLayout;
		this.relativeLayout4 = relativeLayout4;
		this.commentIcon = commentIcon;
		this.commentText = commentText;
		this.relativeLayout18 = relativeLayout18;
		this.consumeIcon = consumeIcon;
		this.consumeText = consumeText;
		this.relativeLayout7 = relativeLayout7;
		this.contactsIcon = contactsIcon;
		this.contactsText = contactsText;
		this.relativeLayout19 = relativeLayout19;
		this.convenientIcon = convenientIcon;
		this.convenientText = convenientText;
		this.relativeLayout14 = relativeLayout14;
		this.homeworkIcon = homeworkIcon;
		this.homeworkText = homeworkText;
		this.interactTipText = interactTipText;
		this.lifeTipText = lifeTipText;
		this.manageParentNormal = manageParentNormal;
		// setContainedBinding makes this binding the parent of the included one, so rebind
		// requests from the child are routed through this binding. The field is assigned first
		// because the registered object is read back from it.
		setContainedBinding(this.manageParentNormal);
		this.manageParentZhaotong = manageParentZhaotong;
		setContainedBinding(this.manageParentZhaotong);
		this.notifyIcon = notifyIcon;
		this.notifyLayout = notifyLayout;
		this.nutritionIcon = nutritionIcon;
		this.nutritionText = nutritionText;
		this.relativeLayout17 = relativeLayout17;
		this.performanceIcon = performanceIcon;
		this.performanceText = performanceText;
		this.relativeLayout6 = relativeLayout6;
		this.scoreIcon2 = scoreIcon2;
		this.scoreText2 = scoreText2;
		this.relativeLayout15 = relativeLayout15;
		this.scoreIcon = scoreIcon;
		this.scoreText = scoreText;
		this.relativeLayout16 = relativeLayout16;
		this.signInIcon = signInIcon;
		this.signInText = signInText;
		this.teachingTipText = teachingTipText;
		this.topBar = topBar;
	}
	public abstract void setHandler(@Nullable ClickHandler Handler);
}
