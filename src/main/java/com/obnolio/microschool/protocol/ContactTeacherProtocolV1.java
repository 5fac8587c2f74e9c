/*
 * Carries a contact sync exchange. The client sends only a sync type byte and a push flag. The
 * server answers with six counted sections in fixed order: classes, groups, teachers, parents,
 * public accounts and deleted contact IDs. Each section is a set of parallel arrays, so index i
 * across every array of one section describes one entry. serverPackImpl and clientUnpackImpl must
 * write and read the same fields in the same order, and so must clientPackImpl and
 * serverUnpackImpl. That includes the optional blocks gated by visibility flags and by the
 * inherited pv value. Null strings are sent as empty, so they arrive as empty strings, not null.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ContactTeacherProtocolV1 extends AbstractProtocol {
    private static final long serialVersionUID = -3516261170513901222L;

    /**
     * First byte of the request, written by clientPackImpl and read back by serverUnpackImpl; this
     * class only carries it and does not branch on its value.
     */
    public byte    synType        = 0;
    public boolean bPush          = false;
    
    /**
     * Class section. When packing, classIDs alone sets the entry count, so classTypes, classNames
     * and classUserIDs must be non-null and at least as long.
     */
    public byte[]  classTypes     = null;  
    public long[]  classIDs       = null;  
    public String[] classNames    = null;
    /**
     * Member IDs per class. A row may be null: it is written as a count of zero and read back as
     * null rather than as an empty array.
     */
    public long[][] classUserIDs   = null;

    
    /**
     * Group section, laid out, packed and unpacked exactly like the class section above.
     */
    public byte[]  groupTypes     = null;  
    public long[]  groupIDs       = null;  
    public String[] groupNames    = null;
    public long[][] groupUserIDs   = null;

    
    /**
     * Teacher section, counted by teacherIDs when packing. teacherHonorInfos and teacherClassInfos
     * are only on the wire for entries whose teacherVisibles flag is true.
     */
    public byte[]  teacherTypes    = null; 
    public long[]  teacherContactIDs = null;
    public long[]  teacherIDs      = null;
    public String[] teacherAvatarURLs = null;
    public String[] teacherNames   = null;
    public byte[]  teacherSexs     = null;
    public String[] teacherBirthdays = null;
    public int[]   teacherLevels   = null;
    public String[] teacherSignatures = null;
    public String[] teacherAliases = null;
    public String[] teacherAliasesPY = null;
    public byte[]  teacherFriendState = null;
    public byte[]  teacherPreset = null;
    public String[] teacherVerifyText= null;
	public String[] teacherPhones    = null;
	public boolean[] teacherVisibles   = null;
	public String[] teacherHonorInfos  = null;
    /**
     * One list of strings per teacher. It stays null for hidden teachers and for visible ones sent
     * with a count of zero or less.
     */
    public String[][] teacherClassInfos = null;
    
    /**
     * Parent section, where each entry joins a parent's fields with some of a child's.
     * parentStates is only on the wire when pv is greater than 1. The child's ID, name, sex,
     * birthday and class list are only sent when childVisibles is true.
     */
    public byte[]  parentTypes    = null;  
    public byte[]  parentStates   = null;  
    public long[]  parentContactIDs = null;
    public long[]  parentIDs      = null;
    public String[] parentAvatarURLs = null;
    public String[] parentNames   = null;
    public byte[]  parentSexs     = null;
    public String[] parentBirthdays = null;
    public int[]   parentLevels   = null;
    public String[] parentSignatures = null;
    public String[] parentAliases = null;
    public String[] parentAliasesPY = null;
    public byte[]  parentFriendState = null;
    public byte[]  parentPreset = null;
    public String[] parentVerifyText= null;
	public String[] parentPhones    = null;
	public long[]  childIDs        = null;
    public boolean[] childVisibles  = null;
    public String[] childAvatarURLs = null;
    public String[] childNames      = null;
    public byte[]   childSexs       = null;
    public String[] childBirthdays  = null;
    public String[] childSignatures = null;
    public String[][] childClassInfos = null;
    
    /**
     * Public account section, counted by pubAccountIDs when packing; its records have no optional
     * fields.
     */
    public byte[]   pubAccountTypes    = null;  
    public long[]   pubAccountContactIDs = null;
    public long[]   pubAccountIDs      = null;
    public String[]  pubAccountAvatarURLs = null;
    public String[]  pubAccountNames   = null;
    public String[]  pubAccountNamesPY   = null;
    public String[]  pubAccountSignatures = null;
    public boolean[] pubAccountVisibles   = null;
    public byte[]   pubAccountPreset = null;
    
    
    /**
     * IDs of contacts to remove, sent as the last section; null and an empty array both go out as
     * a count of zero.
     */
    public long[]  delContactIds   = null;

    /**
     * Writes the request body as one byte followed by one boolean byte, matched field for field by
     * serverUnpackImpl.
     */
    @Override
    protected void clientPackImpl(DataOutputStream out) throws IOException {
        out.writeByte(synType);
        
        out.writeBoolean(bPush);
    }

    /**
     * Reads the server's reply section by section, each led by an int count. A count of zero or
     * less allocates nothing and leaves that section's fields as they were, which is null on a
     * fresh instance. A stream that ends early surfaces as an IOException from the underlying
     * reads.
     */
    @Override
    protected void clientUnpackImpl(DataInputStream in) throws IOException {
        // Class count. For example, with nCount 2 the loop reads two records, each made of ID,
        // type, name and a counted member list.
        int nCount = in.readInt();
        if(nCount>0)
        {
        	classIDs = new long[nCount];		
        	classTypes = new byte[nCount];	
        	classNames = new String[nCount];	
        	// Rows are allocated per class below; a row stays null when that class's member count
        	// is zero or negative.
        	classUserIDs = new long[nCount][];
            for(int i=0; i<nCount; i++)
            {
            	classIDs[i] = in.readLong();        
            	classTypes[i] = in.readByte();     
            	classNames[i] = in.readUTF();		
                
            	// Member count for this class; exactly that many longs follow before the next
            	// class record.
            	int m = in.readInt();
            	if(m>0)
            	{
            		classUserIDs[i] = new long[m];
                    for(int j=0; j<m; j++)
                    {
                    	classUserIDs[i][j] =  in.readLong();
                    }
            	}
            }
        }           
        
    	// Group count, followed by records in the same layout as classes.
    	nCount = in.readInt();
        if(nCount>0)
        {
        	groupIDs = new long[nCount];		
        	groupTypes = new byte[nCount];	
        	groupNames = new String[nCount];	
        	groupUserIDs = new long[nCount][];
            for(int i=0; i<nCount; i++)
            {
            	groupIDs[i] = in.readLong();        
            	groupTypes[i] = in.readByte();     
            	groupNames[i] = in.readUTF();		
                
            	int m = in.readInt();
            	if(m>0)
            	{
            		groupUserIDs[i] = new long[m];
                    for(int j=0; j<m; j++)
                    {
                    	groupUserIDs[i][j] =  in.readLong();
                    }
            	}
            }
        }           

    	// Teacher count. Every array is sized up front, even though the honor and class fields are
    	// only filled for visible teachers.
    	nCount = in.readInt();
        if(nCount>0)
        {
        	teacherTypes = new byte[nCount];	
        	teacherContactIDs = new long[nCount]; 
        	teacherIDs = new long[nCount];
        	teacherAvatarURLs = new String[nCount];
        	teacherNames = new String[nCount];	
        	teacherSexs = new byte[nCount];	
        	teacherBirthdays = new String[nCount];
        	teacherLevels = new int[nCount];	
        	teacherSignatures = new String[nCount];
            teacherAliases = new String[nCount];
            teacherAliasesPY = new String[nCount];
            teacherFriendState = new byte[nCount];
            teacherPreset = new byte[nCount];
            teacherVerifyText = new String[nCount];
        	teacherPhones = new String[nCount];	 
        	teacherVisibles = new boolean[nCount];	
        	teacherHonorInfos = new String[nCount];	
        	teacherClassInfos = new String[nCount][];
        	
            for(int i=0; i<nCount; i++)
            {	
            	// Fields are read in exactly the order serverPackImpl writes them. Moving or
            	// dropping one read shifts every later field and garbles the rest of the stream.
            	teacherTypes[i] = in.readByte();
            	
            	teacherContactIDs[i] = in.readLong();
            	
            	teacherIDs[i] = in.readLong();
            	
            	teacherAvatarURLs[i] = in.readUTF();
            	
            	teacherNames[i] = in.readUTF();
            	
            	teacherSexs[i] = in.readByte();
            	
            	teacherBirthdays[i] = in.readUTF();
            	
            	teacherLevels[i] = in.readInt();
            	
            	teacherSignatures[i] = in.readUTF();
                
                teacherAliases[i] = in.readUTF();
                
                teacherAliasesPY[i] = in.readUTF();
                
                teacherFriendState[i] = in.readByte();
                
                teacherPreset[i] = in.readByte();
                
                teacherVerifyText[i] = in.readUTF();
                
            	teacherPhones[i] = in.readUTF();
            	// This flag decides whether an honor string and a class list follow. For a hidden
            	// teacher, the next byte already belongs to the following teacher.
            	teacherVisibles[i] = in.readBoolean();
           	    if(teacherVisibles[i])
           	    {
           	    	teacherHonorInfos[i] = in.readUTF();
                	
            		int m = in.readInt();
            		if(m>0)
            		{
            			teacherClassInfos[i] = new String[m];
            			for(int u=0; u<m; u++)
            			{
            				teacherClassInfos[i][u] = in.readUTF();
            			}
            		}
           	    }
            	
 
            }     
        } 
        
        
    	// Parent count, the fourth section of the reply.
    	nCount = in.readInt();
        if(nCount>0)
        {
        	parentTypes = new byte[nCount];	
        	// With pv of 1 or less, parentStates stays null and no state byte is read for any
        	// entry.
        	if( this.pv > 1 )
        	{
        		parentStates = new byte[nCount];	
        	}
        	parentContactIDs = new long[nCount]; 
        	parentIDs = new long[nCount];
        	parentAvatarURLs = new String[nCount];
        	parentNames = new String[nCount];	
        	parentSexs = new byte[nCount];	
        	parentBirthdays = new String[nCount];
        	parentLevels = new int[nCount];	
        	parentSignatures = new String[nCount];
        	parentAliases = new String[nCount];
        	parentAliasesPY = new String[nCount];
        	parentFriendState = new byte[nCount];
        	parentPreset = new byte[nCount];
        	parentVerifyText = new String[nCount];
        	parentPhones = new String[nCount];	 
        	childVisibles = new boolean[nCount];	
        	// For entries whose child is not visible, childIDs and childSexs keep 0, and
        	// childNames, childBirthdays and childClassInfos stay null.
        	childIDs = new long[nCount];	
            childAvatarURLs = new String[nCount];
            childNames = new String[nCount];	
            childSexs = new byte[nCount];	
            childBirthdays = new String[nCount];	
            childSignatures = new String[nCount];	
            childClassInfos = new String[nCount][];
        	
            for(int i=0; i<nCount; i++)
            {	
            	parentTypes[i] = in.readByte();
            	
            	// Example with pv 2: type byte, state byte, then contact ID. With pv 1 the contact
            	// ID follows the type byte directly.
            	if( this.pv > 1 )
            		parentStates[i] = in.readByte();
            	
            	parentContactIDs[i] = in.readLong();
            	
            	parentIDs[i] = in.readLong();
            	
            	parentAvatarURLs[i] = in.readUTF();
            	
            	parentNames[i] = in.readUTF();
            	
            	parentSexs[i] = in.readByte();
            	
            	parentBirthdays[i] = in.readUTF();
            	
            	parentLevels[i] = in.readInt();
            	
            	// This string slot is stored in childSignatures, and serverPackImpl fills the same
            	// position from childSignatures, so both sides stay in step.
            	childSignatures[i] = in.readUTF();
            	
            	parentAliases[i] = in.readUTF();
            	
            	parentAliasesPY[i] = in.readUTF();
            	
            	parentFriendState[i] = in.readByte();
            	
            	parentPreset[i] = in.readByte();
            	
            	parentVerifyText[i] = in.readUTF();
            	
            	parentPhones[i] = in.readUTF();
            	
            	// The child's avatar is always sent, ahead of the visibility flag, unlike the
            	// other child fields.
            	childAvatarURLs[i] = in.readUTF();
           	    // When false, the next byte read starts the next parent entry.
           	    childVisibles[i] = in.readBoolean();
           	    if(childVisibles[i])
           	    {
           	    	childIDs[i] = in.readLong();
           	    	
        			childNames[i] = in.readUTF();	
        			
        			childSexs[i] = in.readByte();	 
           	    	
        			childBirthdays[i] = in.readUTF();
           	    	
            		int m = in.readInt();
            		if(m>0)
            		{
            			childClassInfos[i] = new String[m];
            			for(int u=0; u<m; u++)
            			{
            				childClassInfos[i][u] = in.readUTF();
            			}
            		}
           	    }
           	    
            }     
        } 
        
    	// Public account count; each record has nine fixed fields and no optional parts.
    	nCount = in.readInt();
        if(nCount>0)
        {
        	pubAccountTypes = new byte[nCount];	
        	pubAccountContactIDs = new long[nCount]; 
        	pubAccountIDs = new long[nCount];
        	pubAccountAvatarURLs = new String[nCount];
        	pubAccountNames = new String[nCount];	
        	pubAccountNamesPY = new String[nCount];	
        	pubAccountSignatures = new String[nCount];
        	pubAccountVisibles = new boolean[nCount];	
        	pubAccountPreset = new byte[nCount];	
            for(int i=0; i<nCount; i++)
            {	
            	pubAccountTypes[i] = in.readByte();
            	
            	pubAccountContactIDs[i] = in.readLong();
            	
            	pubAccountIDs[i] = in.readLong();
            	
            	pubAccountAvatarURLs[i] = in.readUTF();
            	
            	pubAccountNames[i] = in.readUTF();
            	
            	pubAccountNamesPY[i] = in.readUTF();
            	
            	pubAccountSignatures[i] = in.readUTF();
            	
            	pubAccountVisibles[i] = in.readBoolean();
            	
            	pubAccountPreset[i] = in.readByte();
            }     
        } 
        
        
        // Deleted contact ID count, the final section of the reply.
        nCount = in.readInt();
        if(nCount>0)
        {
        	delContactIds = new long[nCount];
        	
            for(int i=0; i<nCount; i++)
            {
            	delContactIds[i] = in.readLong();
            }     
        }         
    }

    /**
     * Writes the reply in the order clientUnpackImpl reads it. Each section's count comes from its
     * ID array alone, so when that array is null a zero count is sent and the section's other
     * arrays are not touched. Null strings are replaced by an empty string because writeUTF cannot
     * take null. Any string over 65535 bytes in modified UTF-8 makes writeUTF throw.
     */
    @Override
    protected void serverPackImpl(DataOutputStream out) throws IOException {
    	int nCount;
    	
        if(classIDs == null)
        {
        	nCount = 0;
        }
        else
        {
        	nCount = classIDs.length;
        }
    	
    	out.writeInt(nCount);
        if(nCount > 0){
            for(int i=0; i<nCount; i++) 
            {
            	out.writeLong(classIDs[i]); 
            	out.writeByte(classTypes[i]);     		
            	out.writeUTF(classNames[i]==null?"":classNames[i]);

 	            int m;
 	            // A null member row goes out as count 0, which the client reads back as null.
 	            if(classUserIDs[i] == null)
 	            {
 	            	m = 0;
 	            }
 	            else
 	            {
 	            	m = classUserIDs[i].length;
 	            }
 	            out.writeInt(m);
 	            if(m>0)
 	            {
                    for(int j=0; j<m; j++)
                    {
                    	out.writeLong( classUserIDs[i][j] );
                    }
 	            }             
            }
        }
        
        // Group section, counted by groupIDs and laid out like the class section.
        if(groupIDs == null)
        {
        	nCount = 0;
        }
        else
        {
        	nCount = groupIDs.length;
        }
    	
    	out.writeInt(nCount);
        if(nCount > 0){
            for(int i=0; i<nCount; i++) 
            {
            	out.writeLong(groupIDs[i]); 
            	out.writeByte(groupTypes[i]);     		
            	out.writeUTF(groupNames[i]==null?"":groupNames[i]);

 	            int m;
 	            if(groupUserIDs[i] == null)
 	            {
 	            	m = 0;
 	            }
 	            else
 	            {
 	            	m = groupUserIDs[i].length;
 	            }
 	            out.writeInt(m);
 	            if(m>0)
 	            {
                    for(int j=0; j<m; j++)
                    {
                    	out.writeLong( groupUserIDs[i][j] );
                    }
 	            }             
            }
        }
                
        // Teacher count follows teacherIDs. Every other teacher array, including teacherVisibles,
        // must cover each index up to that count.
        if(teacherIDs == null)
        {
        	nCount = 0;
        }
        else
        {
        	nCount = teacherIDs.length;
        }
    	
    	out.writeInt(nCount);
        if(nCount > 0){
            for(int i=0; i<nCount; i++) 
            {
            	out.writeByte(teacherTypes[i]);
            	out.writeLong(teacherContactIDs[i]); 
            	out.writeLong(teacherIDs[i]); 
            	out.writeUTF(teacherAvatarURLs[i]==null?"":teacherAvatarURLs[i]);
            	out.writeUTF(teacherNames[i]==null?"":teacherNames[i]);
            	out.writeByte(teacherSexs[i]);
            	out.writeUTF(teacherBirthdays[i]==null?"":teacherBirthdays[i]);
            	out.writeInt(teacherLevels[i]);
            	out.writeUTF(teacherSignatures[i]==null?"":teacherSignatures[i]);
            	out.writeUTF(teacherAliases[i]==null?"":teacherAliases[i]);
            	out.writeUTF(teacherAliasesPY[i]==null?"":teacherAliasesPY[i]);
            	out.writeByte(teacherFriendState[i]);
            	out.writeByte(teacherPreset[i]);
            	out.writeUTF(teacherVerifyText[i]==null?"":teacherVerifyText[i]);
            	out.writeUTF(teacherPhones[i]==null?"":teacherPhones[i]);
            	out.writeBoolean(teacherVisibles[i]);
     		    // Only visible teachers carry the honor string and class list. For a hidden
     		    // teacher those two arrays are not read, so they may be null at that index.
     		    if(teacherVisibles[i])
     		    {
     		    	out.writeUTF(teacherHonorInfos[i]==null?"":teacherHonorInfos[i]);
                    
                    int m;
                    if(teacherClassInfos[i] == null)
                    	m = 0;
                    else
                    	m = teacherClassInfos[i].length;
                    
                    out.writeInt(m);
                    if(m > 0)
                    {
 	                    for(int j=0; j<m; j++)
 	                    {
 	                    	// Null items inside the list are sent as empty strings, so the number
 	                    	// of items written still matches the count.
 	                    	out.writeUTF(teacherClassInfos[i][j]==null?"":teacherClassInfos[i][j]);
 	                    }
 	                }
     		    }
     	 
            }
        }
        
        
        if(parentIDs == null)
        {
        	nCount = 0;
        }
        else
        {
        	nCount = parentIDs.length;
        }
    	
    	out.writeInt(nCount);
        if(nCount > 0){
            for(int i=0; i<nCount; i++) 
            {
            	out.writeByte(parentTypes[i]);
            	
            	// Must match the pv test in clientUnpackImpl. When pv is above 1, parentStates
            	// must be non-null and cover every parent.
            	if( this.pv > 1 )
                	out.writeByte(parentStates[i]);
            	
            	out.writeLong(parentContactIDs[i]); 
            	out.writeLong(parentIDs[i]); 
            	out.writeUTF(parentAvatarURLs[i]==null?"":parentAvatarURLs[i]);
            	out.writeUTF(parentNames[i]==null?"":parentNames[i]);
            	out.writeByte(parentSexs[i]);
            	out.writeUTF(parentBirthdays[i]==null?"":parentBirthdays[i]);
            	out.writeInt(parentLevels[i]);
            	// This slot is filled from childSignatures, to match where clientUnpackImpl stores
            	// it.
            	out.writeUTF(childSignatures[i]==null?"":childSignatures[i]);
            	out.writeUTF(parentAliases[i]==null?"":parentAliases[i]);
            	out.writeUTF(parentAliasesPY[i]==null?"":parentAliasesPY[i]);
            	out.writeByte(parentFriendState[i]);
            	out.writeByte(parentPreset[i]);
            	out.writeUTF(parentVerifyText[i]==null?"":parentVerifyText[i]);
            	out.writeUTF(parentPhones[i]==null?"":parentPhones[i]);
            	out.writeUTF(childAvatarURLs[i]==null?"":childAvatarURLs[i]);
            	out.writeBoolean(childVisibles[i]);
     		    // Child ID, name, sex, birthday and class list follow only for visible children.
     		    if(childVisibles[i])
     		    {
     		    	out.writeLong(childIDs[i]);
     		    	out.writeUTF(childNames[i]==null?"":childNames[i]);
     		    	out.writeByte(childSexs[i]);
     		    	out.writeUTF(childBirthdays[i]==null?"":childBirthdays[i]);
                    
                    int m;
                    if(childClassInfos[i] == null)
                    	m = 0;
                    else
                    	m = childClassInfos[i].length;
                    
                    out.writeInt(m);
                    if(m > 0)
                    {
 	                    for(int j=0; j<m; j++)
 	                    {
 	                    	out.writeUTF(childClassInfos[i][j]==null?"":childClassInfos[i][j]);
 	                    }
 	                }
     		    }
     	 
            }
        }
        
        // Public account section, counted by pubAccountIDs.
        if(pubAccountIDs == null)
        {
        	nCount = 0;
        }
        else
        {
        	nCount = pubAccountIDs.length;
        }
    	
    	out.writeInt(nCount);
        if(nCount > 0){
            for(int i=0; i<nCount; i++) 
            {
            	out.writeByte(pubAccountTypes[i]);
            	out.writeLong(pubAccountContactIDs[i]); 
            	out.writeLong(pubAccountIDs[i]); 
            	out.writeUTF(pubAccountAvatarURLs[i]==null?"":pubAccountAvatarURLs[i]);
            	out.writeUTF(pubAccountNames[i]==null?"":pubAccountNames[i]);
            	out.writeUTF(pubAccountNamesPY[i]==null?"":pubAccountNamesPY[i]);
            	out.writeUTF(pubAccountSignatures[i]==null?"":pubAccountSignatures[i]);
            	out.writeBoolean(pubAccountVisibles[i]);
            	out.writeByte(pubAccountPreset[i]);
     		 
            }
        }
        
        
        
        // Closes the reply. An empty array and null both send count 0, which the client leaves as
        // null.
        if(delContactIds == null)
        {
        	nCount = 0;
        }
        else
        {
        	nCount = delContactIds.length;
        }
        out.writeInt(nCount);
        
        if(nCount > 0)
        {
            for(int i=0; i<nCount; i++) 
            {
            	out.writeLong(delContactIds[i]);
            }        	
        }
        
    }
    

	/**
	 * Reads the request in clientPackImpl's order: sync type byte, then push flag.
	 */
	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
        synType = in.readByte();
        
        bPush = in.readBoolean();
	}
}
