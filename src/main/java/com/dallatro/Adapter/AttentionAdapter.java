/*
 * Feeds a list view with one row per family member ID, showing the ID, a circular default avatar
 * and a role label. setMemberList must be called before rows are drawn, because it supplies both
 * the ID list and the FamilyMember that getView reads to choose the label. Until then the list is
 * the empty initial one, so getCount returns 0.
 */
package com.dallatro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.Util.FamilyMember;
import com.dallatro.Util.Util;
import com.dallatro.childrenhelp.R;

import java.util.ArrayList;

/**
 * 功能：关注适配器
 */
public class AttentionAdapter extends BaseAdapter {
	/**
	 * Holds the three views found in an inflated row; getView sets it as the row's tag but
	 * inflates a new row on each call and never reads the tag back.
	 */
	public static class HodlerView {
		public TextView attention_txts;
		public TextView userType_txt;
		public ImageView attention_img;
	}

	private Context mcontext;
	private LayoutInflater mInflater;
	private ArrayList<String> memberList = new ArrayList<String>();

	private FamilyMember familyMember;

	public AttentionAdapter(Context mcontext) {
		this.mcontext = mcontext;
		mInflater = (LayoutInflater) this.mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView holderView = new HodlerView();
		convertView = mInflater.inflate(R.layout.tzmh_attentionlist_item_layout, null);

		holderView.attention_txts = (TextView) convertView.findViewById(R.id.attention_txts);
		holderView.userType_txt = (TextView) convertView.findViewById(R.id.userType_txt);
		holderView.attention_img = (ImageView) convertView.findViewById(R.id.attention_img);
		convertView.setTag(holderView);

		holderView.attention_img.setImageBitmap(Util.createCircleImage(mcontext, R.drawable.tzmh_msginteract_default_bg));

		// The member ID is looked up in getMemberMap and the result compared first with the
		// primary ID, then with the local ID, so a value equal to both is labelled as the bound
		// account. If neither matches, the label keeps whatever text the layout gives it.
		String memberId = memberList.get(position);
		holderView.attention_txts.setText(memberId);
		if (familyMember.getPrimaryId().equals(familyMember.getMemberMap().get(memberId))) {
			holderView.userType_txt.setText("绑定账号");
		} else if (familyMember.getLocalId().equals(familyMember.getMemberMap().get(memberId))) {
			holderView.userType_txt.setText("本人");
		}
		return convertView;
	}

	/**
	 * Keeps the FamilyMember for role lookups and takes its member list as the row source. It does
	 * not call notifyDataSetChanged, so a visible list redraws only once that is called.
	 */
	public void setMemberList(FamilyMember familyMember) {
		this.familyMember = familyMember;
		this.memberList = familyMember.getMemberList();
	}
}
