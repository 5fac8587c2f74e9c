/*
 * Carries requests to delete messages and the per-item results. The client sends three counted
 * lists: IDs of messages it sent, IDs of messages from the other side, and session pairs. The
 * server reads them back in that order. It answers with three counted maps of the same kinds, each
 * entry paired with a result byte, which the client reads into ConcurrentHashMaps. On the
 * receiving side a count of zero or less always becomes null, so an empty list or map arrives the
 * same as null.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 删除消息辅助协议<br>
 * 
 */
public class DeleteMessageProtocol extends DefaultProtocol
{

    private static final long                   serialVersionUID   = 192413453741602204L;

    /**
     * 删除本端发送的消息ID
     */
    public long[]                               originateMessageIDs      = null;

    /**
     * 删除本端发送的消息ID的执行结果<消息ID，执行结果>
     */
    public java.util.Map<Long, Byte>            originateResults         = null;

    /**
     * 删除对端发送的消息ID
     */
    public long[]                               terminateMessageIDs      = null;

    /**
     * 删除对端发送的消息ID的执行结果<消息ID，执行结果>
     */
    public java.util.Map<Long, Byte>            terminateResults         = null;

    /**
     * 删除本人该会话的其它消息
     */
    public SessionPair[]                                 sessions           = null;

    /**
     * 清空本人该会话的其它消息<会话，执行结果>
     */
    public java.util.Map<SessionPair, Byte>              sessionResults     = null;

    /* (non-Javadoc)
     * @see com.obnolio.microschool.protocol.DefaultProtocol#clientPackImpl(java.io.DataOutputStream)
     */
    @Override
    protected void clientPackImpl(DataOutputStream out) throws IOException
    {
        // Each list is an int count followed by the items; null sends a count of zero.
        if (this.originateMessageIDs == null)
        {
            out.writeInt(0);
        }
        else
        {
            out.writeInt(this.originateMessageIDs.length);
            for (long id : this.originateMessageIDs)
            {
                out.writeLong(id);
            }
        }

        if (this.terminateMessageIDs == null)
        {
            out.writeInt(0);
        }
        else
        {
            out.writeInt(this.terminateMessageIDs.length);
            for (long id : this.terminateMessageIDs)
            {
                out.writeLong(id);
            }
        }

        // Session pairs have no length prefix, so pair.write must emit exactly what pair.read on
        // the server consumes.
        if (this.sessions == null)
        {
            out.writeInt(0);
        }
        else
        {
            out.writeInt(this.sessions.length);
            for (SessionPair pair : this.sessions)
            {
            	pair.write(out);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.obnolio.microschool.protocol.DefaultProtocol#clientUnpackImpl(java.io.DataInputStream)
     */
    @Override
    protected void clientUnpackImpl(DataInputStream in) throws IOException
    {
        // Results arrive as a count, then records of ID and result byte. A repeated ID keeps the
        // last result read.
        int count = in.readInt();
        if (count > 0)
        {
            this.originateResults = new ConcurrentHashMap<Long, Byte>();
            for (int i = 0; i < count; i++)
            {
                long id = in.readLong();
                byte result = in.readByte();
                this.originateResults.put(id, result);
            }
        }
        else
        {
            // Resetting to null keeps a reused instance from holding results from an earlier
            // reply.
            this.originateResults = null;
        }

        count = in.readInt();
        if (count > 0)
        {
            this.terminateResults = new ConcurrentHashMap<Long, Byte>();
            for (int i = 0; i < count; i++)
            {
                long id = in.readLong();
                byte result = in.readByte();
                this.terminateResults.put(id, result);
            }
        }
        else
        {
            this.terminateResults = null;
        }

        // Each session record is the pair's own encoding followed by one result byte. Pairs are
        // map keys, so two pairs that SessionPair treats as equal keep only the later result.
        count = in.readInt();
        if (count > 0)
        {
            this.sessionResults = new ConcurrentHashMap<SessionPair, Byte>();
            for (int i = 0; i < count; i++)
            {
            	SessionPair pair = new SessionPair();
            	pair.read(in);
                
                byte result = in.readByte();

                this.sessionResults.put(pair, result);
            }
        }
        else
        {
            this.sessionResults = null;
        }

    }

    /* (non-Javadoc)
     * @see com.obnolio.microschool.protocol.DefaultProtocol#serverPackImpl(java.io.DataOutputStream)
     */
    @Override
    protected void serverPackImpl(DataOutputStream out) throws IOException
    {
        // Each map goes out as its size, then its entries in whatever order the map iterates them.
        // The client stores them back into maps keyed by ID or pair, so order carries no meaning.
        if (this.originateResults == null)
        {
            out.writeInt(0);
        }
        else
        {
            out.writeInt(this.originateResults.size());
            for (java.util.Map.Entry<Long, Byte> keyVal : this.originateResults.entrySet())
            {
                out.writeLong(keyVal.getKey());
                out.writeByte(keyVal.getValue());
            }
        }

        if (this.terminateResults == null)
        {
            out.writeInt(0);
        }
        else
        {
            out.writeInt(this.terminateResults.size());
            for (java.util.Map.Entry<Long, Byte> keyVal : this.terminateResults.entrySet())
            {
                out.writeLong(keyVal.getKey());
                out.writeByte(keyVal.getValue());
            }
        }

        if (this.sessionResults == null)
        {
            out.writeInt(0);
        }
        else
        {
            out.writeInt(this.sessionResults.size());
            for (java.util.Map.Entry<SessionPair, Byte> keyVal : this.sessionResults.entrySet())
            {
            	keyVal.getKey().write(out);
                
                out.writeByte(keyVal.getValue());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.obnolio.microschool.protocol.DefaultProtocol#serverUnpackImpl(java.io.DataInputStream)
     */
    @Override
    protected void serverUnpackImpl(DataInputStream in) throws IOException
    {
        // ID lists are read through readLongArray, which grows its buffer only as IDs actually
        // arrive.
        int count = in.readInt();
        if (count > 0)
        {
            this.originateMessageIDs = readLongArray(in, count);
        }
        else
        {
            this.originateMessageIDs = null;
        }

        count = in.readInt();
        if (count > 0)
        {
            this.terminateMessageIDs = readLongArray(in, count);
        }
        else
        {
            this.terminateMessageIDs = null;
        }

        // Sessions are collected in a list that grows as pairs are read, then copied into an array
        // of exactly count entries.
        count = in.readInt();
        if (count > 0)
        {
            List<SessionPair> pairs = new ArrayList<SessionPair>();
            for (int i = 0; i < count; i++)
            {
            	SessionPair pair = new SessionPair();
            	pair.read(in);
            	pairs.add(pair);
            }
            this.sessions = pairs.toArray(new SessionPair[pairs.size()]);
        }
        else
        {
        	this.sessions = null;
        }
    }

    /**
     * Reads count longs, allocating at most 1024 slots up front and doubling only when full,
     * capped at count. A large count with a short stream therefore hits EOFException before a
     * count-sized array exists. Example with count 3000: the size starts at 1024, grows to 2048 at
     * i 1024, then to min(3000, 4096) = 3000 at i 2048, so the returned array is exactly count
     * long. Using 2L keeps the doubling in long arithmetic, so it cannot overflow int before the
     * cap applies.
     */
    private static long[] readLongArray(DataInputStream in, int count) throws IOException
    {
        long[] ids = new long[Math.min(count, 1024)];
        for (int i = 0; i < count; i++)
        {
            if (i == ids.length)
            {
                ids = Arrays.copyOf(ids, (int) Math.min(count, 2L * i));
            }
            ids[i] = in.readLong();
        }
        return ids;
    }
}
