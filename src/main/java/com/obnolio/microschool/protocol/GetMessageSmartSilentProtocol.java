/*
 * Sends one flag from server to client in a single byte, which writeBoolean writes as 1 or 0 and
 * readBoolean reads as true for any nonzero byte.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GetMessageSmartSilentProtocol extends DefaultProtocol {
    private static final long serialVersionUID = -422003389597307610L;
    public boolean isSilent = false;
    
    @Override
    protected void serverPackImpl(DataOutputStream out) throws IOException {
        out.writeBoolean(isSilent);
    }

    @Override
    protected void clientUnpackImpl(DataInputStream in) throws IOException {
        isSilent = in.readBoolean();
    }
}
