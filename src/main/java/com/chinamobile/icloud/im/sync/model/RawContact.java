/*
 * Holds one contact's data as it moves between local records and a server during sync: a local id,
 * a server id, a SyncAction state, flags, a structured name and typed lists of phones, emails,
 * addresses and other kinds. Each list is created lazily by its getter, so a field stays null
 * until a getter or setter touches it, and the serializers and isAllFieldEmpty treat a null list
 * like an empty one. toJSONObject builds a JSON object by calling one jsonAppend method per kind,
 * and each of these sorts entries by numeric type into arrays under fixed keys. toString builds
 * vCard 2.1 style text the same way through the append methods, prefixed by the sync state and
 * ids. getMApItem and getJsonMapItem give only the local-to-server id pairing.
 */
package com.chinamobile.icloud.im.sync.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In the text form, each kind and type becomes a single line whose values are joined by a
 * backslash-slash separator, so several entries of one type share one line instead of repeating
 * the property.
 */
public class RawContact{
		/**
		 * Only entries with a non-null, non-empty group source reach either output form.
		 */
		private List<GroupMembershipKind> groups;

		private String avatarUrl;

		private List<SipAddressKind> sipAddress;

		/**
		 * Zero is treated as "no server id": toJSONObject leaves out contact_id in that case.
		 */
		private long serverContactId;

		/**
		 * Always written into toString and getMApItem output, even when the state is unknown.
		 */
		private long contactId;

		/**
		 * Picks the Add, Replace, Delete or Equal prefix in getMApItem and toString; null or any
		 * other value gives no prefix.
		 */
		private SyncAction state;
		
		/** The contact is dirty */
		private boolean dirty;
	    
		private int version;
	    
	    private boolean deleted;

		/** Structured names for the contact */
		private StructuredNameKind structuredName;

		/** Phones for the contact */
		private List<PhoneKind> phones;

		/** Addresses for the contact */
		private List<StructuredPostalKind> structuredPostals;

		/** Ims for the contact */
		private List<ImKind> ims;

		/** Organizations for the contact */
		private List<OrganizationKind> organizations;

		/** Relations for the contact */
		private List<RelationKind> relations;

		/** Emails for the contact */
		private List<EmailKind> emails;

		/** Notes for the contact */
		private List<NoteKind> notes;

		/** Websites for the contact */
		private List<WebsiteKind> websites;

		/** Events for the contact */
		private List<EventKind> events;
		
		/**
		 * Neither serializer nor isAllFieldEmpty reads this list, so it only travels through its
		 * accessors.
		 */
		private List<ComingCallShowKind> comingCallShow;

		private List<IdentityKind> identitys;
		
		/**
		 * Starts at -1; within this class it is only read and written through its accessors.
		 */
		private int dateType = -1;
		
		public int getDateType() {
			return dateType;
		}

		public void setDateType(int dateType) {
			this.dateType = dateType;
		}
		
		/**
		 * Returns true only when no name part and none of the eleven checked lists holds anything.
		 * Avatar, SIP addresses, coming-call entries, ring tone and photo fields are not
		 * considered, so a contact holding only those still counts as empty.
		 */
		public boolean isAllFieldEmpty() {
			try {
				// A null name counts as empty. A present name counts as empty only if all seven
				// parts are null or "", which TextUtils.isEmpty treats alike.
				if (this.structuredName != null) {
					if (!TextUtils.isEmpty(this.structuredName.getDisplayName())) {
						return false;
					}
					if (!TextUtils.isEmpty(this.structuredName.getFamilyName())) {
						return false;
					}
					if (!TextUtils.isEmpty(this.structuredName.getGivenName())) {
						return false;
					}
					if (!TextUtils.isEmpty(this.structuredName.getMiddleName())) {
						return false;
					}
					if (!TextUtils.isEmpty(this.structuredName.getNickName())) {
						return false;
					}
					if (!TextUtils.isEmpty(this.structuredName.getPrefix())) {
						return false;
					}
					if (!TextUtils.isEmpty(this.structuredName.getSuffix())) {
						return false;
					}	
				}
				// A list counts as empty whether it is null or has size zero, so a list created
				// lazily by its getter and never filled does not make the contact non-empty.
				if (this.phones != null && this.phones.size() > 0 ) {
					return false;
				}
				if (this.emails != null && this.emails.size() > 0 ) {
					return false;
				}
				if (this.events != null && this.events.size() > 0 ) {
					return false;
				}
				if (this.groups != null && this.groups.size() > 0 ) {
					return false;
				}
				if (this.identitys != null && this.identitys.size() > 0 ) {
					return false;
				}
				if (this.ims != null && this.ims.size() > 0 ) {
					return false;
				}
				if (this.notes != null && this.notes.size() > 0 ) {
					return false;
				}		
				if (this.organizations != null && this.organizations.size() > 0 ) {
					return false;
				}
				if (this.relations != null && this.relations.size() > 0 ) {
					return false;
				}
				if (this.structuredPostals != null && this.structuredPostals.size() > 0 ) {
					return false;
				}
				if (this.websites != null && this.websites.size() > 0 ) {
					return false;
				}
				return true;
			}catch(Exception e) {
				
			}
			// Reached only when one of the checks throws. The exception is swallowed and the
			// contact is reported as not empty, which keeps callers from treating it as empty and
			// discarding it.
			return false;
		}
		
		public RawContact() {
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}

		/**
		 * Same lazy pattern as the other list getters: the first call stores a new empty ArrayList
		 * and later calls return that same instance, so callers can add to the returned list
		 * directly and never get null.
		 */
		public List<ComingCallShowKind> getComingCallShow() {
			if (this.comingCallShow == null) {
				this.comingCallShow = new ArrayList<ComingCallShowKind>();
			}
			return comingCallShow;
		}
		
		/**
		 * Passing null is allowed; the next getter call will replace it with a fresh empty list.
		 */
		public void setComingCallShow(List<ComingCallShowKind> comingCallShow) {
			this.comingCallShow = comingCallShow;
		}
		
		public long getContactId() {
			return contactId;
		}

		public void setContactId(long contactId) {
			this.contactId = contactId;
		}
				
		/**
		 * Get the emails
		 *
		 * @return The emails
		 */
		public List<EmailKind> getEmails() {
			if (this.emails == null) {
				this.emails = new ArrayList<EmailKind>();
			}
			return emails;
		}

		/**
		 * Set the emails.
		 *
		 * @param emails The emails
		 */
		public void setEmails(List<EmailKind> emails) {
			this.emails = emails;
		}

		/**
		 * Get the events.
		 *
		 * @return The events
		 */
		public List<EventKind> getEvents() {
			if (this.events == null) {
				this.events = new ArrayList<EventKind>();
			}
			return events;
		}

		/**
		 * Set the events
		 *
		 * @param events The events
		 */
		public void setEvents(List<EventKind> events) {
			this.events = events;
		}

		public List<GroupMembershipKind> getGroups() {
			if (this.groups == null) {
				this.groups = new ArrayList<GroupMembershipKind>();
			}
			return groups;
		}

		public void setGroups(List<GroupMembershipKind> groups) {
			this.groups = groups;
		}

		public List<IdentityKind> getIdentitys() {
			if (this.identitys == null) {
				this.identitys = new ArrayList<IdentityKind>();
			}
			return identitys;
		}

		public void setIdentitys(List<IdentityKind> identitys) {
			this.identitys = identitys;
		}
		
		
		/**
		 * Get the Ims
		 *
		 * @return The Ims
		 */
		public List<ImKind> getIms() {
			if (this.ims == null) {
				this.ims = new ArrayList<ImKind>();
			}
			return ims;
		}

		/**
		 * Set the Ims
		 *
		 * @param ims The Ims
		 */
		public void setIms(List<ImKind> ims) {
			this.ims = ims;
		}

		/**
		 * Pairs the server id with the local id. With serverContactId 345 and contactId 12 it
		 * yields {"key":345,"value":12}.
		 */
		public JSONObject getJsonMapItem() throws JSONException{
			JSONObject json = new JSONObject();
			json.put("key", this.serverContactId);
			json.put("value", this.contactId);
			return json;
		}
		
		/**
		 * Builds a one-line record of state and ids, local id first. With state ADD, contactId 12
		 * and serverContactId 345 the result is "Add:12:345" followed by a newline.
		 */
		public String getMApItem(){
			StringBuilder b = new StringBuilder();
			if (this.state == SyncAction.ADD) {
				b.append("Add:");				
			} else if (this.state == SyncAction.REP) {
				b.append("Replace:");				
			} else if (this.state == SyncAction.DEL) {
				b.append("Delete:");						
			} else if (this.state == SyncAction.EQUAL) {
				b.append("Equal:");
			} else {
				// For a null or unrecognised state no ids are written, so the caller gets an empty
				// string rather than a bare id pair.
				return b.toString();
			}			
			b.append(this.contactId);
			b.append(":");
			b.append(this.serverContactId);
			b.append("\n");
			return b.toString();		
		}
		
		/**
		 * Get the notes
		 *
		 * @return The notes
		 */
		public List<NoteKind> getNotes() {
			if (this.notes == null) {
				this.notes = new ArrayList<NoteKind>();
			}
			return notes;
		}

		/**
		 * Set the Notes
		 *
		 * @param notes The Notes
		 */
		public void setNotes(List<NoteKind> notes) {
			this.notes = notes;
		}

		/**
		 * Get the organizations
		 *
		 * @return The organizations
		 */
		public List<OrganizationKind> getOrganizations() {
			if (this.organizations == null) {
				this.organizations = new ArrayList<OrganizationKind>();
			}
			return organizations;
		}

		/**
		 * Set the organizations
		 *
		 * @param organizations The organizations
		 */
		public void setOrganizations(List<OrganizationKind> organizations) {
			this.organizations = organizations;
		}

		/**
		 * @return The phone hash code.
		 */
		public int getPhoneHashCode() {
			// A null list and an empty list both give 0, so the two cases cannot be told apart by
			// this value.
			if (phones == null){
				return 0;
			}
			int hashCode = 0;
			// The sum of per-phone hashCodeEx values does not depend on list order, so the same
			// phones in another order give the same code. Large sums wrap silently in int
			// arithmetic.
			for (PhoneKind p:this.phones){
				hashCode += p.hashCodeEx();
			}
			return hashCode;
		}
		
		/**
		 * Get the phones
		 *
		 * @return The phones
		 */
		public List<PhoneKind> getPhones() {
			if (this.phones == null) {
				this.phones = new ArrayList<PhoneKind>();
			}
			return phones;
		}

		/**
		 * Set the phones
		 *
		 * @param phones The phones
		 */
		public void setPhones(List<PhoneKind> phones) {
			this.phones = phones;
		}

		/**
		 * Get the relations
		 *
		 * @return The relations
		 */
		public List<RelationKind> getRelations() {
			if (this.relations == null) {
				this.relations = new ArrayList<RelationKind>();
			}
			return relations;
		}

		/**
		 * Set the relations
		 *
		 * @param relations The relations
		 */
		public void setRelations(List<RelationKind> relations) {
			this.relations = relations;
		}

		public long getServerContactId() {
			return serverContactId;
		}

		public void setServerContactId(long serverContactId) {
			this.serverContactId = serverContactId;
		}

		public List<SipAddressKind> getSipAddress() {
			if (this.sipAddress == null) {
				this.sipAddress = new ArrayList<SipAddressKind>();
			}
			return sipAddress;
		}

		public void setSipAddress(List<SipAddressKind> sipAddress) {
			this.sipAddress = sipAddress;
		}

		public SyncAction getState() {
			return state;
		}
		
		public void setState(SyncAction state) {
			this.state = state;
		}

		/**
		 * Get the structured name
		 *
		 * @return The structured name
		 */
		public StructuredNameKind getStructuredName() {
			// Calling this getter, even just to read, leaves structuredName non-null. From then on
			// toJSONObject writes the name keys and toString writes an N line, even if every part
			// is empty.
			if (this.structuredName == null) {
				this.structuredName = new StructuredNameKind();
			}
			return structuredName;
		}
		
		public boolean isDeleted() {
			return deleted;
		}

		public void setDeleted(boolean delete) {
			this.deleted = delete;
		}

		public boolean isDirty() {
			return dirty;
		}

		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}
		
		/**
		 * Get the structured addresses
		 *
		 * @return The structured addresses
		 */
		public List<StructuredPostalKind> getStructuredPostals() {
			if (this.structuredPostals == null) {
				this.structuredPostals = new ArrayList<StructuredPostalKind>();
			}
			return structuredPostals;
		}

		/**
		 * Set the structured addresses
		 *
		 * @param structuredPostals The structured addresses
		 */
		public void setStructuredPostals(List<StructuredPostalKind> structuredPostals) {
			this.structuredPostals = structuredPostals;
		}

		/**
		 * Get the websites
		 *
		 * @return The websites
		 */
		public List<WebsiteKind> getWebsites() {
			if (this.websites == null) {
				this.websites = new ArrayList<WebsiteKind>();
			}
			return websites;
		}

		/**
		 * Set the websites
		 *
		 * @param websites The websites
		 */
		public void setWebsites(List<WebsiteKind> websites) {
			this.websites = websites;
		}
		
		/**
		 * Fills identity and name keys first, then hands the same object to each jsonAppend
		 * method. Each of these adds only its own keys, so their call order does not change the
		 * content.
		 */
		public JSONObject toJSONObject() {
			JSONObject result = new JSONObject();

			try {
				// The id is stored as a string, and only when non-zero. For serverContactId 345
				// this gives "contact_id":"345".
				if (this.serverContactId != 0) {
					result.put("contact_id", ("" + this.serverContactId));
				} 
				// Each name part is put even when null. org.json's put removes or skips a key
				// whose value is null, so such parts are left out of the result.
				if (this.structuredName != null) {
					result.put("name", this.structuredName.getDisplayName());
					result.put("family_name", this.structuredName.getFamilyName());
					result.put("given_name", this.structuredName.getGivenName());
					result.put("middle_name", this.structuredName.getMiddleName());
					result.put("nick_name", this.structuredName.getNickName());
					result.put("prefix", this.structuredName.getPrefix());
					result.put("suffix", this.structuredName.getSuffix());
				}
				
			} catch (JSONException e1) {
				// A failure while writing the name is only printed. The list sections below are
				// still appended, so the caller can get a partly filled object without any sign of
				// the error.
				e1.printStackTrace();
			}
			jsonAppendEmail(result, this.emails);
			jsonAppendEvent(result, this.events);
			jsonAppendGroupMembership(result, this.groups);
			jsonAppendIdentity(result, this.identitys);
			jsonAppendIm(result, this.ims);
			jsonAppendNote(result, this.notes);
			jsonAppendOrganization(result, this.organizations);
			jsonAppendRelation(result, this.relations);
			jsonAppendPhone(result, this.phones);
			jsonAppendStructuredPostal(result, this.structuredPostals);
			jsonAppendWebsite(result, this.websites);

			return result;
		}

		/**
		 * Collects non-empty group sources into one array under "group_name". The key is added
		 * only if at least one source qualifies.
		 */
		public void jsonAppendGroupMembership(JSONObject result, List<GroupMembershipKind> groups) {
			if (groups != null) {
				JSONArray group = new JSONArray();
				
				for (int i = 0, count = groups.size(); i < count; i ++) {
					GroupMembershipKind info = groups.get(i);
					if (info.getGroupSource() != null && !info.getGroupSource().equals("")) {
						group.put(info.getGroupSource());
					}
				}
				
				try {
					if (group.length() > 0) {
						result.put("group_name", group);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Writes one X-GID line. Sources "a" and "b" give the line X-GID:a\/b. If no entry has a
		 * non-empty source, nothing is written, not even a bare prefix.
		 */
		public void appendGroupMembership(StringBuffer result, List<GroupMembershipKind> groups) {			
			if (groups != null) {				
				StringBuffer group = null;
				int count = groups.size();
				for(int i = 0; i < count; i++){
					GroupMembershipKind info = groups.get(i);
					if (info.getGroupSource() != null && !info.getGroupSource().equals("")) {
						if (group == null) {
							group = new StringBuffer();
							group.append("X-GID:");
						}else{
							// The separator is only placed between values, so the line never
							// starts or ends with one.
							group.append("\\/");
						}
						group.append(info.getGroupSource());
					}
				}
				if(group != null){
					result.append(group.toString());
					result.append("\n");
				}
			}
		}
		
		/**
		 * Sorts IM entries by protocol into "qq" and "msn" arrays. Entries with any other protocol
		 * are left out of the JSON, and each key appears only when its array has values.
		 */
		public void jsonAppendIm(JSONObject result, List<ImKind> ims) {
			if (this.ims != null) {
				JSONArray qq = new JSONArray();
				JSONArray msn = new JSONArray();
			
				for (int i = 0, count = this.ims.size(); i < count; i ++) {
					ImKind info = this.ims.get(i);
					// protocol 4 is QQ, protocol 1 is MSN
					if (info.getProtocol() == 4) {
						qq.put(info.value);
					}else if(info.getProtocol() == 1) {
						msn.put(info.value);
					}
				}
				try {
					if (qq.length() > 0) {
						result.put("qq", qq);
					}
					if (msn.length() > 0) {
						result.put("msn", msn);
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Builds separate X-QQ and X-MSN lines, joining values within each. Any other protocol is
		 * left out. The MSN line is written before the QQ line whatever the list order.
		 */
		public void appendIm(StringBuffer result, List<ImKind> ims) {
			if (ims != null) {
				StringBuffer qq = null;
				StringBuffer msn = null;
				for (int i = 0, count = ims.size(); i < count; i ++) {
					ImKind info = ims.get(i);
					if (info.getProtocol() == 4) {
						if (qq == null) {
							qq = new StringBuffer();
							qq.append("X-QQ:");
						}else{
							qq.append("\\/");
						}
						qq.append(info.value);
					}else if(info.getProtocol() == 1) {
						if (msn == null) {
							msn = new StringBuffer();
							msn.append("X-MSN:");
						}else{
							msn.append("\\/");
						}
						msn.append(info.value);
					}
				}
				if(msn != null){
					result.append(msn.toString());
					result.append("\n");
				}
				if(qq != null){
					result.append(qq.toString());
					result.append("\n");
				}
			}
		}
		
		/**
		 * Notes whose value is null or "" are left out. The "note" key is added only when at least
		 * one note remains.
		 */
		public void jsonAppendNote(JSONObject result, List<NoteKind> notes) {
			if (this.notes != null) {
				JSONArray note = new JSONArray();
				
				for (int i = 0, count = this.notes.size(); i < count; i ++) {
					NoteKind info = this.notes.get(i);
					if (info.getValue() != null && !info.getValue().equals("")) {
						note.put(info.value);
					}
				}
				
				try {
					if (note.length() > 0) {
						result.put("note", note);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Joins all non-empty note values into a single NOTE: line. For notes "x", "" and "y" this
		 * gives NOTE:x\/y.
		 */
		public void appendNote(StringBuffer result, List<NoteKind> notes) {
			if (notes != null) {		
				StringBuffer note = null;
				int count = notes.size();
				for(int i = 0; i < count; i++){
					NoteKind info = notes.get(i);
					if (info.getValue() != null && !info.getValue().equals("")) {
						if (note == null) {
							note = new StringBuffer();
							note.append("NOTE:");
						}else{
							note.append("\\/");
						}
						note.append(info.value);
					}
				}
				if(note != null){
					result.append(note.toString());
					result.append("\n");
				}
			}
		}

		/**
		 * Puts each organization's own JSON object into the "org" array. Unlike the other
		 * sections, the key is written even when the array is empty, as long as the list is
		 * non-null, so a list created by getOrganizations alone yields "org":[].
		 */
		public void jsonAppendOrganization(JSONObject result, List<OrganizationKind> organizations){
			if (this.organizations != null) {
				JSONArray org = new JSONArray();
				
				for (int i = 0, count = this.organizations.size(); i < count; i ++) {
					OrganizationKind info = this.organizations.get(i);
					org.put(info.toJsonObject());
				}				
				try {
					result.put("org", org);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}
		
		/**
		 * Every entry is written through its toString with no empty check, so an organization with
		 * no data still adds a value to the ORG: line.
		 */
		public void appendOrganization(StringBuffer result, List<OrganizationKind> organizations) {			
			if (organizations != null) {		
				StringBuffer organization = null;
				int count = organizations.size();
				for(int i = 0; i < count; i++){
					OrganizationKind info = organizations.get(i);
					if (organization == null) {
						organization = new StringBuffer();
						organization.append("ORG:");
					}else{
						organization.append("\\/");
					}
					organization.append(info.toString());
				}
				if(organization != null){
					result.append(organization.toString());
					result.append("\n");
				}
			}
		}
		
		public void jsonAppendRelation(JSONObject result, List<RelationKind> relations){
			
		}
		
		/**
		 * Only type 14 and type 3 relations are written, as X-SPOUSE and X-CHILD lines. Other
		 * types are left out.
		 */
		public void appendRelation(StringBuffer result, List<RelationKind> relations) {			
			if (relations != null) {		
				StringBuffer spouse = null;
				StringBuffer child = null;
				int count = relations.size(); 
				for (int i = 0; i < count; i ++) {
					RelationKind info = relations.get(i);
					// type 14 is spouse, type 3 is child
					switch (info.getType()) {
						case 14:
							if (spouse == null) {
								spouse = new StringBuffer();
								spouse.append("X-SPOUSE:");
							}else{
								spouse.append("\\/");
							}
							spouse.append(info.value);
							break;
						case 3:	
							if (child == null) {
								child = new StringBuffer();
								child.append("X-CHILD:");
							}else{
								child.append("\\/");
							}
							child.append(info.value);
							break;
					}					
				}
				// The child line is written before the spouse line, whatever order the relations
				// had in the list.
				if(child != null){
					result.append(child);
					result.append("\n");
				}
				if(spouse != null){
					result.append(spouse);
					result.append("\n");
				}
			}
		}
		
		/**
		 * Groups addresses by type: type 1 goes under "home_address", 2 under "work_address", and
		 * 0 and 3 share "other_address", each holding the address's own JSON object. Any other
		 * type is left out.
		 */
		public void jsonAppendStructuredPostal(JSONObject result, List<StructuredPostalKind> addresses) {
			if (addresses != null) {
				JSONArray home = new JSONArray();
				JSONArray work = new JSONArray();
				JSONArray other = new JSONArray();
				
				for (int i = 0, count = addresses.size(); i < count; i ++) {
					StructuredPostalKind info = addresses.get(i);
				
					// type 1 is home, 2 is work, 0 and 3 are other
					switch (info.getType()) {
					case 1:
						home.put(info.toJsonObject());
						break;
					case 2:
						work.put(info.toJsonObject());
						break;
					case 0:
					case 3:
						other.put(info.toJsonObject());
						break;
					default:
						break;
					}
				}
				
				try {
					if (home.length() > 0) {
						result.put("home_address", home);
					}
					if (work.length() > 0) {
						result.put("work_address", work);
					}

					if (other.length() > 0) {
						result.put("other_address", other);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Produces up to three ADR lines in home, work, other order. Two home addresses A and B
		 * give ADR;HOME:A\/B using each address's toString. Types outside 0 to 3 match no case and
		 * are left out.
		 */
		public void appendStructuredPostal(StringBuffer result, List<StructuredPostalKind> addresses) {
			if (addresses != null) {		
				StringBuffer home = null;
				StringBuffer work = null;
				StringBuffer other = null;
				int count = addresses.size(); 
				for (int i = 0; i < count; i ++) {
					StructuredPostalKind info = addresses.get(i);
					switch (info.getType()) {
						case 1:
							if (home == null) {
								home = new StringBuffer();
								home.append("ADR;HOME:");
							}else{
								home.append("\\/");
							}
							home.append(info.toString());
							break;
						case 2:	
							if (work == null) {
								work = new StringBuffer();
								work.append("ADR;WORK:");
							}else{
								work.append("\\/");
							}
							work.append(info.toString());
							break;
						case 0:
						case 3:	
							if (other == null) {
								other = new StringBuffer();
								other.append("ADR;OTHER:");
							}else{
								other.append("\\/");
							}
							other.append(info.toString());
							break;
					}					
				}
				if(home != null){
					result.append(home);
					result.append("\n");
				}
				if(work != null){
					result.append(work);
					result.append("\n");
				}
				if(other != null){
					result.append(other);
					result.append("\n");
				}
			}
		}
		
		public void jsonAppendIdentity(JSONObject result, List<IdentityKind> identitys) {
		}	

		public void appendIdentity(StringBuffer result, List<IdentityKind> identitys) {
			if (identitys != null) {
				int count = identitys.size(); 
				for (int i = 0; i < count; i ++) {
					
				}
			}			
		}
		
		/**
		 * Sorts events into "birthday" for type 3 and "anniversary" for type 1. Every other type
		 * is left out of the JSON.
		 */
		public void jsonAppendEvent(JSONObject result, List<EventKind> events) {
			if (this.events != null) {
				JSONArray birthday = new JSONArray();
				JSONArray anniversary = new JSONArray();

				for (int i = 0, count = this.events.size(); i < count; i ++) {
					EventKind info = this.events.get(i);
					
					// type 3 is birthday, type 1 is anniversary
					switch (info.getType()) {
						case 3:
							birthday.put(info.value);
							break;
						case 1:
							anniversary.put(info.value);
							break;
					}				
					try {
						if (birthday.length() > 0) {
							result.put("birthday", birthday);
						}
						if (anniversary.length() > 0) {
							result.put("anniversary", anniversary);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Unlike the other text sections, only the first birthday and the first anniversary are
		 * kept; later ones of the same type are ignored, not joined. The anniversary line is
		 * written before the BDAY line.
		 */
		public void appendEvent(StringBuffer result, List<EventKind> events) {
			if (events != null) {		
				StringBuffer ann = null;
				StringBuffer bir = null;
				int count = events.size();
				for(int i = 0; i < count; i++){
					EventKind info = events.get(i);
					// only the first birthday and the first anniversary are written
					switch (info.getType()) {
						case 3:	
							if (bir == null) {
								bir = new StringBuffer();
								bir.append("BDAY:");
								bir.append(info.value);
							}
							break;
						case 1:
							if (ann == null) {
								ann = new StringBuffer();
								ann.append("X-ANNIV:");
								ann.append(info.value);
							}
							break;
					}
				}
				if(ann != null){
					result.append(ann.toString());
					result.append("\n");
				}
				if(bir != null){
					result.append(bir.toString());
					result.append("\n");
				}
			}
		}
		
		/**
		 * Type 1 goes to "home_mail", 2 to "work_mail" and 4 to "email". Type 0 is dropped. Any
		 * other type, including 3, goes to "other_mail" but only when the value is non-null.
		 */
		public void jsonAppendEmail(JSONObject result, List<EmailKind> emails) {
			if (emails != null) {
				JSONArray home_mail = new JSONArray();
				JSONArray work_mail = new JSONArray();
				JSONArray email = new JSONArray();
				JSONArray other_mail = new JSONArray();

				for (int i = 0, count = emails.size(); i < count; i ++) {
					EmailKind info = emails.get(i);
					
					switch (info.getType()) {
						case 0:
							break;
						case 1:
							home_mail.put(info.value);
							break;
						case 2:
							work_mail.put(info.value);
							break;
						case 4:
							email.put(info.value);
							break;
						default:
							if (info.value != null) {
								other_mail.put(info.value);
							}
							break;	
					}				
				}
				// Each key is added only when its array has at least one value, so types with no
				// addresses leave no empty arrays behind.
				try {
					if (email.length() > 0) {
						result.put("email", email);
					}
					if (home_mail.length() > 0) {
						result.put("home_mail", home_mail);
					}
					if (work_mail.length() > 0) {
						result.put("work_mail", work_mail);
					}
					if (other_mail.length() > 0) {
						result.put("other_mail", other_mail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Here type 4 shares the EMAIL;OTHER line with types 0 and 3, whereas the JSON form keeps
		 * type 4 separate and drops type 0. Types above 4 match no case and are left out. Lines
		 * are written in home, work, other order.
		 */
		public void appendEmail(StringBuffer result, List<EmailKind> emails) { 
			if (emails != null) {
				StringBuffer home_mail = null;
				StringBuffer work_mail = null;
				StringBuffer other_mail = null;
				int count = emails.size();
				for(int i = 0; i < count; i++){
					EmailKind info = emails.get(i);					
					switch (info.getType()) {
						case 1:
							if (home_mail == null) {
								home_mail = new StringBuffer();
								home_mail.append("EMAIL;HOME:");
							}else{
								home_mail.append("\\/");
							}
							home_mail.append(info.value);
							break;
						case 2:	
							if (work_mail == null) {
								work_mail = new StringBuffer();
								work_mail.append("EMAIL;WORK:");
							}else{
								work_mail.append("\\/");
							}
							work_mail.append(info.value);
							break;
						case 0:
						case 3:
						case 4:
							if (other_mail == null) {
								other_mail = new StringBuffer();
								other_mail.append("EMAIL;OTHER:");
							}else{
								other_mail.append("\\/");
							}
							other_mail.append(info.value);
							break;
					}
				}
				if(home_mail != null){
					result.append(home_mail.toString());
					result.append("\n");
				}
				if(work_mail != null){
					result.append(work_mail.toString());
					result.append("\n");
				}
				if(other_mail != null){
					result.append(other_mail.toString());
					result.append("\n");
				}
			}
		}
		
		/**
		 * Maps phone types to ten arrays. For example, type 2 goes to "mobile", 9 to "car_tel", 13
		 * to "other_fax", 17 to "work_mobile", and the twelve listed catch-all types share
		 * "other_tel".
		 */
		public void jsonAppendPhone(JSONObject result, List<PhoneKind> phones) {
			if (this.phones != null) {
				JSONArray home_tel = new JSONArray();
				JSONArray mobile = new JSONArray();
				JSONArray work_tel = new JSONArray();
				JSONArray work_fax = new JSONArray();
				JSONArray home_fax = new JSONArray();
				JSONArray pager = new JSONArray();
				JSONArray other_tel = new JSONArray();
				
				JSONArray car_tel = new JSONArray();
				JSONArray other_fax = new JSONArray();
				JSONArray work_mobile = new JSONArray();
				
				for (int i = 0, count = this.phones.size(); i < count; i ++) {
					PhoneKind info = this.phones.get(i);

					// A type not listed in any case, such as 21 or a negative value, matches
					// nothing and the number is silently left out.
					switch (info.type) {
						case 1:
							home_tel.put(info.value);
							break;

						case 2:
							mobile.put(info.value);
							break;
						case 3:
							work_tel.put(info.value);
							break;
						case 4:
							work_fax.put(info.value);
							break;
						case 5:
							home_fax.put(info.value);
							break;
						case 6:
							pager.put(info.value);
							break;
						case 0:
						case 7:
						case 8:
						case 10:
						case 11:
						case 12:
						case 14:
						case 15:
						case 16:
						case 18:
						case 19:
						case 20:
							other_tel.put(info.value);
							break;
						case 9:
							car_tel.put(info.value);
							break;
						case 13:
							other_fax.put(info.value);
							break;
						case 17:
							work_mobile.put(info.value);
							break;
					}
				}
				
				// Keys are put only for non-empty arrays. The order here decides only insertion
				// order, not which keys appear.
				try {
					if (mobile.length() > 0) {
						result.put("mobile", mobile);
					}
					if (work_mobile.length() > 0) {
						result.put("work_mobile", work_mobile);
					}
					if (home_tel.length() > 0) {
						result.put("home_tel", home_tel);
					}
					if (work_tel.length() > 0) {
						result.put("work_tel", work_tel);
					}
					if (other_tel.length() > 0) {
						result.put("other_tel", other_tel);
					}
					if (car_tel.length() > 0) {
						result.put("car_tel", car_tel);
					}
					if (home_fax.length() > 0) {
						result.put("home_fax", home_fax);
					}					
					if (work_fax.length() > 0) {
						result.put("work_fax", work_fax);
					}
					if (other_fax.length() > 0) {
						result.put("other_fax", other_fax);
					}
					if (pager.length() > 0) {
						result.put("pager", pager);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Builds one TEL line per category, joining numbers of the same type. Two type 2 numbers
		 * 111 and 222 give TEL;CELL:111\/222. The same type groups as the JSON form apply, and
		 * unlisted types are left out.
		 */
		public void appendPhone(StringBuffer result, List<PhoneKind> phones) {
			if (phones != null) {
				StringBuffer home_tel = null;
				StringBuffer mobile = null;
				StringBuffer work_tel = null;
				StringBuffer work_fax = null;
				StringBuffer home_fax = null;
				StringBuffer pager = null;
				StringBuffer other_tel = null;
				
				StringBuffer car_tel = null;
				StringBuffer other_fax = null;
				StringBuffer work_mobile = null;

				int count = phones.size();
				for(int i = 0; i < count; i++){
					PhoneKind info = phones.get(i);

					switch (info.type) {
						case 1:
							if (home_tel == null) {
								home_tel = new StringBuffer();
								home_tel.append("TEL;VOICE;HOME:");
							}else{
								home_tel.append("\\/");
							}
							home_tel.append(info.value);
							break;
						case 2:
							if (mobile == null) {
								mobile = new StringBuffer();
								mobile.append("TEL;CELL:");
							}else{
								mobile.append("\\/");
							}
							mobile.append(info.value);
							break;

						case 3:
							if (work_tel == null) {
								work_tel = new StringBuffer();
								work_tel.append("TEL;VOICE;WORK:");
							}else{
								work_tel.append("\\/");
							}
							work_tel.append(info.value);
							break;
						case 4:
							if (work_fax == null) {
								work_fax = new StringBuffer();
								work_fax.append("TEL;FAX;WORK:");
							}else{
								work_fax.append("\\/");
							}
							work_fax.append(info.value);
							break;
						case 5:
							if (home_fax == null) {
								home_fax = new StringBuffer();
								home_fax.append("TEL;FAX;HOME:");
							}else{
								home_fax.append("\\/");
							}
							home_fax.append(info.value);
							break;
						case 6:
							if (pager == null) {
								pager = new StringBuffer();
								pager.append("TEL;PAGER:");
							}else{
								pager.append("\\/");
							}
							pager.append(info.value);
							break;
						case 0:
						case 7:
						case 8:
						case 10:
						case 11:
						case 12:
						case 14:
						case 15:
						case 16:
						case 18:
						case 19:
						case 20:
							if (other_tel == null) {
								other_tel = new StringBuffer();
								other_tel.append("TEL;VOICE;OTHER:");
							}else{
								other_tel.append("\\/");
							}
							other_tel.append(info.value);
							break;
						case 9:
							if (car_tel == null) {
								car_tel = new StringBuffer();
								car_tel.append("TEL;CAR:");
							}else{
								car_tel.append("\\/");
							}
							car_tel.append(info.value);
							break;
						case 13:
							if (other_fax == null) {
								other_fax = new StringBuffer();
								other_fax.append("TEL;FAX;OTHER:");
							}else{
								other_fax.append("\\/");
							}
							other_fax.append(info.value);
							break;
						case 17:
							if (work_mobile == null) {
								work_mobile = new StringBuffer();
								work_mobile.append("TEL;CELL;WORK:");
							}else{
								work_mobile.append("\\/");
							}
							work_mobile.append(info.value);
							break;
					}
				}
				// Lines are written in a fixed order that differs from the switch: home, mobile,
				// work, work fax, home fax, pager, work mobile, other, other fax, then car.
				// Changing it changes the output text.
				if(home_tel != null){
					result.append(home_tel.toString());
					result.append("\n");
				}
				if(mobile != null){
					result.append(mobile.toString());
					result.append("\n");
				}
				if(work_tel != null){
					result.append(work_tel.toString());
					result.append("\n");
				}
				if(work_fax != null){
					result.append(work_fax.toString());
					result.append("\n");
				}
				if(home_fax != null){
					result.append(home_fax.toString());
					result.append("\n");
				}
				if(pager != null){
					result.append(pager.toString());
					result.append("\n");
				}
				if(work_mobile != null){
					result.append(work_mobile);
					result.append("\n");
				}
				
				if(other_tel != null){
					result.append(other_tel);
					result.append("\n");
				}
				if(other_fax != null){
					result.append(other_fax);
					result.append("\n");
				}
				if(car_tel != null){
					result.append(car_tel);
					result.append("\n");
				}
			}
		}
		
		/**
		 * Type 1 goes to "website", 4 to "home_website" and 5 to "work_website". Types 0, 2, 3, 6
		 * and 7 all share "other_website", and any other type is left out.
		 */
		public void jsonAppendWebsite(JSONObject result, List<WebsiteKind> websites) {
			if (this.websites != null) {
				JSONArray website = new JSONArray();
				JSONArray ftp = new JSONArray();
				JSONArray blog = new JSONArray();
				JSONArray home_website = new JSONArray();
				JSONArray work_website = new JSONArray();
				JSONArray profile = new JSONArray();
				JSONArray other_website = new JSONArray();

				for (int i = 0, count = this.websites.size(); i < count; i ++) {
					WebsiteKind info = this.websites.get(i);

					switch (info.getType()) {
						case 1:
							website.put(info.value);
							break;
						case 3:
							other_website.put(info.value);
							break;
						case 2:
							other_website.put(info.value);
							break;
						case 6:
							other_website.put(info.value);
							break;
						case 4:
							home_website.put(info.value);
							break;
						case 5:
							work_website.put(info.value);
							break;
						case 0:
						case 7:
							other_website.put(info.value);
							break;	
					}				
				}
				try {
					if (website.length() > 0) {
						result.put("website", website);
					}
					if (work_website.length() > 0) {
						result.put("work_website", work_website);
					}
					if (home_website.length() > 0) {
						result.put("home_website", home_website);
					}	
					if (other_website.length() > 0) {
						result.put("other_website", other_website);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Writes URL, URL;HOME, URL;WORK and URL;OTHER lines in that order, with the same type
		 * grouping as the JSON form. Unlisted types are left out.
		 */
		public void appendWebsite(StringBuffer result, List<WebsiteKind> websites) {
			if (websites != null) {
				StringBuffer website = null;
				StringBuffer home_website = null;
				StringBuffer work_website = null;
				StringBuffer other_website = null;
				int count = websites.size();
				for(int i = 0; i < count; i++){
					WebsiteKind info = websites.get(i);					
					switch (info.getType()) {
						case 1:
							if (website == null) {
								website = new StringBuffer();
								website.append("URL:");
							}else{
								website.append("\\/");
							}
							website.append(info.value);
							break;
						case 0:
						case 2:
						case 3:
						case 6:
						case 7:
							if (other_website == null) {
								other_website = new StringBuffer();
								other_website.append("URL;OTHER:");
							}else{
								other_website.append("\\/");
							}
							other_website.append(info.value);
							break;
						case 4:
							if (home_website == null) {
								home_website = new StringBuffer();
								home_website.append("URL;HOME:");
							}else{
								home_website.append("\\/");
							}
							home_website.append(info.value);
							break;
						case 5:
							if (work_website == null) {
								work_website = new StringBuffer();
								work_website.append("URL;WORK:");
							}else{
								work_website.append("\\/");
							}
							work_website.append(info.value);
							break;						
					}					
				}
				if(website != null){
					result.append(website);
					result.append("\n");
				}
				if(home_website != null){
					result.append(home_website);
					result.append("\n");
				}
				if(work_website != null){
					result.append(work_website);
					result.append("\n");
				}
				if(other_website != null){
					result.append(other_website);
					result.append("\n");
				}
			}
		}
		
		public String toJsonString() {
			StringBuffer result = new StringBuffer();
			return result.toString();
		}

		/**
		 * The state prefix and ids share the first line with BEGIN:VCARD. With state REP,
		 * contactId 12 and serverContactId 345 the text starts "Replace:12:345:BEGIN:VCARD". With
		 * a null state it starts "12:BEGIN:VCARD" and the server id is omitted.
		 */
		public String toString() {
			StringBuffer result = new StringBuffer();
			boolean mapped = true;
			if (this.state == SyncAction.ADD) {
				result.append("Add:");
			}else if (this.state == SyncAction.REP) {				
				result.append("Replace:");
			}else if (this.state == SyncAction.DEL) {
				result.append("Delete:");
			}else if (this.state == SyncAction.EQUAL) {
				result.append("Equal:");
			}else{
				mapped = false;
			}
			result.append(this.contactId);
			if (mapped) {
				result.append(":");
				result.append(this.serverContactId);
			}
			result.append(":BEGIN:VCARD");	
			result.append("\n");
			result.append("VERSION:2.1");
			result.append("\n");
			// No N line is written while structuredName is still null. Calling getStructuredName
			// beforehand makes it non-null, so even an empty name is then written.
			if (this.structuredName != null) {
				result.append("N;CHARSET=UTF-8:");
				result.append(this.structuredName.toString());
				result.append("\n");
			}			
			// The order of these calls sets the order of property lines in the text: emails first,
			// then events, groups, IMs, notes, organizations, relations, phones, addresses and
			// websites.
			appendEmail(result, this.emails);
			appendEvent(result, this.events);
			appendGroupMembership(result, this.groups);
			appendIdentity(result, this.identitys);
			appendIm(result, this.ims);
			appendNote(result, this.notes);
			appendOrganization(result, this.organizations);
			appendRelation(result, this.relations);
			appendPhone(result, this.phones);
			appendStructuredPostal(result, this.structuredPostals);
			appendWebsite(result, this.websites);

			result.append("END:VCARD");
			result.append("\n");
			return result.toString();
		}
			/**
			 * These fields are held only for callers. Neither serializer nor isAllFieldEmpty reads
			 * them.
			 */
			private String ringTone;
		private boolean hasPhoto;
		private byte[] photoData;

		public String getRingTone() {
			return ringTone;
		}

		public void setRingTone(String ringTone) {
			this.ringTone = ringTone;
		}

		public boolean isHasPhoto() {
			return hasPhoto;
		}

		public void setHasPhoto(boolean hasPhoto) {
			this.hasPhoto = hasPhoto;
		}

		/**
		 * Returns the stored array reference as held by the field, so changes to the returned
		 * array are seen by this contact.
		 */
		public byte[] getPhotoData() {
			return photoData;
		}

		public void setPhotoData(byte[] photoData) {
			this.photoData = photoData;
		}
	}
