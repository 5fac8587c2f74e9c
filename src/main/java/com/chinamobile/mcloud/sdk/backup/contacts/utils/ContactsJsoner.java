/*
 * Parses a server JSON reply into a list of SysAccountMgr.ContactEntity. json2Contacts walks
 * result.contact_list and passes each object to json2Contact. json2Contact copies phone and mail
 * arrays through json2array, address objects through json2address, and organisation objects
 * through json2org. When the name fields are all empty, it picks a display name from the first
 * non-empty phone, mail or address in a fixed order. A JSONException inside one contact leaves
 * that entity with the fields set so far. A JSONException in the outer list ends parsing and
 * returns the contacts already built.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.contacts.model.SysAccountMgr;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactsJsoner {

	/**
	 * Key of the contact array inside the "result" object.
	 */
	private static final String KEY_CONTSCTS_LIST = "contact_list";

	private static final String TAG = "ContactsJsoner";

	/**
	 * Per-contact keys: phone, fax, pager and mail keys hold string arrays, the *AssembleAddress
	 * keys hold objects with area, city and street, and assembleOrg holds objects with company and
	 * position.
	 */
	private static final String CONTACT_ID = "contactId";
	private static final String GIVENNAME = "givenName";
	private static final String FAMILYNAME = "familyName";
	private static final String MIDDLENAME = "middleName";
	private static final String FRIEND_MOBILE = "mobile";
	private static final String CARTEL = "carTel";
	private static final String HOMEMAIL = "homeMail";
	private static final String MAIL = "email";
	private static final String WORKTEL = "workTel";
	private static final String WORKMOBILE = "workMobile";

	private static final String WORKMAIL = "workMail";
	private static final String HOMETEL = "homeTel";
	private static final String HOMEFAX = "homeFax";
	private static final String WORKFAX = "workFax";
	private static final String OTHERFAX = "otherFax";
	private static final String PAGER = "pager";
	private static final String OTHERTEL = "otherTel";
	private static final String OTHERMAIL = "otherMail";

	private static final String HOMEADD = "homeAssembleAddress";
	private static final String WORKADD = "workAssembleAddress";
	private static final String OTHERADD = "otherAssembleAddress";
	private static final String COMPANY = "company";
	private static final String POSITION = "position";
	private static final String AREA = "area";
	private static final String CITY = "city";
	private static final String STREET = "street";

	private static final String ORGPOSITION = "assembleOrg";

	// 联系人
	private static final String FRIEND_NAME = "name";
	private ContactsJsoner() {
	}

	private static SysAccountMgr.ContactEntity json2Contact(JSONObject jsoner, Context context) {
		SysAccountMgr.ContactEntity contactEntity = new SysAccountMgr.ContactEntity();
		// 设置随机头像
		int[] headIds = ContactUtil.getRandomHead();
		contactEntity.setLocalPhotoID(headIds[0]);
		contactEntity.setLocalPhotoIDB(headIds[1]);
		try {
			// optString returns the given "" for missing keys, so these are never null.
			String displayName = jsoner.optString("name", "");
			String lastName = jsoner.optString("familyName", "");
			String middleName = jsoner.optString("middleName", "");
			String fistName = jsoner.optString("givenName", "");
			// 设置联系人姓名
			if (TextUtils.isEmpty(displayName)) {
				// Parts are joined with no separator, e.g. "Zhang", "" and "San" give "ZhangSan".
				displayName = lastName + middleName + fistName;
			}


			String friendMobile = null;
			// isNull is true for a missing key or a JSON null. A value that is not an array makes
			// getJSONArray throw, which skips every later field of this contact.
			if (!jsoner.isNull(FRIEND_MOBILE)) {
				JSONArray contactArray = jsoner.getJSONArray(FRIEND_MOBILE);
				// Only the first element feeds the display name fallback. The full list goes to
				// the entity with empty strings removed. An empty array gives an empty string
				// here.
				friendMobile = contactArray.optString(0);
				contactEntity.setFriendMobile(json2array(contactArray));
			}
			
			String homeMail = null;
			if (!jsoner.isNull(HOMEMAIL)) {
				JSONArray contactArray = jsoner.getJSONArray(HOMEMAIL);
				homeMail = contactArray.optString(0);
				contactEntity.setHomeMail(json2array(contactArray));
			}
			
			contactEntity.setContactId(jsoner.optString(CONTACT_ID, ""));

			String carHomeTel = null;
			if (!jsoner.isNull(HOMETEL)) {
				JSONArray contactArray = jsoner.getJSONArray(HOMETEL);
				carHomeTel = contactArray.optString(0);
				contactEntity.setHomeTel(json2array(contactArray));
			}
			
			String workTel = null;
			if (!jsoner.isNull(WORKTEL)) {
				JSONArray contactArray = jsoner.getJSONArray(WORKTEL);
				workTel = contactArray.optString(0);
				contactEntity.setworkTel(json2array(contactArray));
			}

			String workMobile = null;
			if (!jsoner.isNull(WORKMOBILE)) {
				JSONArray contactArray = jsoner.getJSONArray(WORKMOBILE);
				workMobile = contactArray.optString(0);
				contactEntity.setworkMobile(json2array(contactArray));
			}
			
			String carTel = null;
			if (!jsoner.isNull(CARTEL)) {
				JSONArray contactArray = jsoner.getJSONArray(CARTEL);
				carTel= contactArray.optString(0);
				contactEntity.setcarTel(json2array(contactArray));
			}
			
			String homeFax = null;
			if (!jsoner.isNull(HOMEFAX)) {
				JSONArray contactArray = jsoner.getJSONArray(HOMEFAX);
				homeFax= contactArray.optString(0);
				contactEntity.sethomeFax(json2array(contactArray));
			}
			
			String workFax = null;
			if (!jsoner.isNull(WORKFAX)) {
				JSONArray contactArray = jsoner.getJSONArray(WORKFAX);
				workFax= contactArray.optString(0);
				contactEntity.setworkFax(json2array(contactArray));
			}
			
			String otherFax = null;
			if (!jsoner.isNull(OTHERFAX)) {
				JSONArray contactArray = jsoner.getJSONArray(OTHERFAX);
				otherFax= contactArray.optString(0);
				contactEntity.setotherFax(json2array(contactArray));
			}
			
			String pager = null;
			if (!jsoner.isNull(PAGER)) {
				JSONArray contactArray = jsoner.getJSONArray(PAGER);
				pager = contactArray.optString(0);
				contactEntity.setpager(json2array(contactArray));
			}
			
			String otherTel = null;
			if (!jsoner.isNull(OTHERTEL)) {
				JSONArray contactArray = jsoner.getJSONArray(OTHERTEL);
				otherTel= contactArray.optString(0);
				contactEntity.setotherTel(json2array(contactArray));
			}

			String otherMail = null;
			if (!jsoner.isNull(OTHERMAIL)) {
				JSONArray contactArray = jsoner.getJSONArray(OTHERMAIL);
				otherMail = contactArray.optString(0);
				contactEntity.setotherMail(json2array(contactArray));
			}

			
			// Must run after the otherMail block, so the merge below finds those mails already
			// set. For example, email ["a"] and otherMail ["b"] end as ["a", "b"].
			String mail = null;
			if (!jsoner.isNull(MAIL)) {
				JSONArray contactArray = jsoner.getJSONArray(MAIL);
				mail = contactArray.optString(0);
				// The entity has no list of its own for these, so they join the other mails.
				ArrayList<String> mailList = json2array(contactArray);
				if (contactEntity.getotherMail() != null) {
					mailList.addAll(contactEntity.getotherMail());
				}
				contactEntity.setotherMail(mailList);
			}
			
			String workMail = null;
			if (!jsoner.isNull(WORKMAIL)) {
				JSONArray contactArray = jsoner.getJSONArray(WORKMAIL);
				workMail = contactArray.optString(0);
				contactEntity.setworkMail(json2array(contactArray));
			}
			
			
			String homeAddress = null;
			if (!jsoner.isNull(HOMEADD)) {
				JSONArray addressArray = jsoner.getJSONArray(HOMEADD);
				// The fallback uses the first area+city+street text built by json2address.
				ArrayList<String> homeAddressList = json2address(addressArray);
				// An empty list leaves the fallback null, so this address cannot become the
				// display name.
				homeAddress = homeAddressList.isEmpty() ? null : homeAddressList.get(0);
				contactEntity.sethomeAddress(homeAddressList);
			}
			
			String workAddress = null;
			if (!jsoner.isNull(WORKADD)) {
				JSONArray addressArray = jsoner.getJSONArray(WORKADD);
				ArrayList<String> workAddressList = json2address(addressArray);
				workAddress = workAddressList.isEmpty() ? null : workAddressList.get(0);
				contactEntity.setworkAddress(workAddressList);
			}
			
			String otherAddress = null;
			if (!jsoner.isNull(OTHERADD)) {
				JSONArray addressArray = jsoner.getJSONArray(OTHERADD);
				ArrayList<String> otherAddressList = json2address(addressArray);
				otherAddress = otherAddressList.isEmpty() ? null : otherAddressList.get(0);
				contactEntity.setotherAddress(otherAddressList);
			}
			
			if (!jsoner.isNull(ORGPOSITION)) {
				JSONArray contactArray = jsoner.getJSONArray(ORGPOSITION);
				contactEntity.setOrgPosition(json2org(contactArray));
			}
			
			
			// Used only when name and the composed name parts are all empty. Phones come first,
			// then faxes and pager, then mails, then addresses, each taking only the first element
			// of its array.
			if (TextUtils.isEmpty(displayName)) {
                if (!TextUtils.isEmpty(friendMobile)) {
                	displayName = friendMobile;
                } else if(!TextUtils.isEmpty(carHomeTel)) {
                	displayName =carHomeTel;
                }else if(!TextUtils.isEmpty(workTel)) {
                	displayName =workTel;
                }else if(!TextUtils.isEmpty(workMobile)) {
                	displayName =workMobile;
                }else if(!TextUtils.isEmpty(carTel)) {
                	displayName =carTel;
                }else if(!TextUtils.isEmpty(otherTel)) {
                	displayName =otherTel;
                }else if(!TextUtils.isEmpty(homeFax)) {
                	displayName =homeFax;
                }else if(!TextUtils.isEmpty(workFax)) {
                	displayName =workFax;
                }else if(!TextUtils.isEmpty(otherFax)) {
                	displayName =otherFax;
                }else if(!TextUtils.isEmpty(pager)) {
                	displayName =pager;
                }else if(!TextUtils.isEmpty(mail)) {
                	displayName =mail;
                }else if(!TextUtils.isEmpty(homeMail)) {
                	displayName =homeMail;
                }else if(!TextUtils.isEmpty(workMail)) {
                	displayName =workMail;
                }else if(!TextUtils.isEmpty(otherMail)) {
                	displayName =otherMail;
                }else if(!TextUtils.isEmpty(homeAddress)) {
                	displayName =homeAddress;
                }else if(!TextUtils.isEmpty(workAddress)) {
                	displayName =workAddress;
                }else if(!TextUtils.isEmpty(otherAddress)) {
                	displayName =otherAddress;
                }
            }
			
			 // Skipped when a JSONException jumped to the catch, so such an entity is returned
			 // without a display name set here.
			 contactEntity.setDisplayName(displayName,context);



		} catch (JSONException e) {
			Logger.e(TAG, e.toString(), e);
		}

		return contactEntity;
	}

	/**
	 * 组装 地址
	 * 
	 * @param
	 * @return
	 */

	private static ArrayList<String> json2address(JSONArray addressArray) {
		// Each object gives area+city+street with no separator, e.g. "Guangdong", "Shenzhen" and
		// "Road 1" give "GuangdongShenzhenRoad 1". Missing parts count as "", and a result that is
		// all empty is dropped. An element that is not an object is printed and skipped, and the
		// loop goes on.
		String addressAll = null;
		ArrayList<String> addressAllList = new ArrayList<String>();
		for (int i = 0; i < addressArray.length(); i++) {
			try {
				JSONObject addressJson = addressArray.getJSONObject(i);
				String street = addressJson.optString(STREET);
				String city = addressJson.optString(CITY);
				String area = addressJson.optString(AREA);
				addressAll = area + city + street;
				// 地址全为空时不添加
				if (addressAll != null && !TextUtils.isEmpty(addressAll)) {
					addressAllList.add(addressAll);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return addressAllList;
	}

	/**
	 * Empty strings are dropped. An element that getString cannot read is printed and skipped, and
	 * the rest are kept in order.
	 */
	private static ArrayList<String> json2array(JSONArray contactArray) {
		ArrayList<String> contactObjs = new ArrayList<String>();
		for (int i = 0; i < contactArray.length(); i++) {
			try {
				String mail = contactArray.getString(i);
				if (mail != null && !TextUtils.isEmpty(mail)) {
					contactObjs.add(mail);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contactObjs;
	}

	/**
	 * Each entry is company followed by position, with no separator. Entries where both are empty
	 * are dropped, and elements that are not objects are skipped.
	 */
	private static ArrayList<String> json2org(JSONArray orgJSON) {
		ArrayList<String> arrayList = new ArrayList<>();
		for (int i = 0; i < orgJSON.length(); i++) {
			try {
				String outline;
				JSONObject orgObject = orgJSON.getJSONObject(i);
				String position = orgObject.optString(POSITION);
				String company = orgObject.optString(COMPANY);
				outline = company + position;
				if (outline != null && !TextUtils.isEmpty(outline)) {
					arrayList.add(outline);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}

	/**
	 * 将字符串解析成List
	 * @param json
	 * @return
	 */
    public static List<SysAccountMgr.ContactEntity> json2Contacts(
            String json, Context context) {
        // The capacity of 600 only presizes the list and does not limit the count.
        List<SysAccountMgr.ContactEntity> contactEntities = new ArrayList<>(
                600);
        // An empty string or a literal "[]" returns an empty list without parsing.
        if (TextUtils.isEmpty(json) || "[]".equals(json)) {
            return new ArrayList<>();
        }
        try {

            // The reply must be an object. A missing "result" or "contact_list" gives an empty
            // list, and text that is not valid JSON is logged, also leaving the list empty.
            JSONObject jsoner = new JSONObject(json);
            JSONObject result = jsoner.optJSONObject("result");
            if (result != null) {
                if (!result.isNull(KEY_CONTSCTS_LIST)) {
                    JSONArray contacts = result.getJSONArray(KEY_CONTSCTS_LIST);
                    int length = contacts.length();
                    for (int i = 0; i < length; i++) {
                        // An element that is not an object throws and ends the loop; the contacts
                        // parsed before it are still returned.
                        JSONObject contact = contacts.getJSONObject(i);
                        if (contact != null) {
                            contactEntities.add(json2Contact(contact, context));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, e.toString(), e);
        }

        return contactEntities;
    }
}
