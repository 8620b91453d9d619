/*
 * Parses count-prefixed pairs of 16-bit values into a descriptor list and hands them to the main
 * listener as an array, without the reply's handle.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATDescriptor;
import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply with the host description: an unsigned 16-bit count, then that many descriptors, each a
 * capability id followed by a handle.
 */
public class AATReplyHostDescription extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    List<AATDescriptor> mDescriptorList = new ArrayList<>();

    /*-----------------
     * METHODS
     *-----------------*/

    public AATDescriptor[] getDescriptorArray() {
        // toArray fills this presized array in wire order. An empty list yields an empty array,
        // not null.
        AATDescriptor[] myArray = new AATDescriptor[mDescriptorList.size()];
        return mDescriptorList.toArray(myArray);
    }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        // The count is read as unsigned, so 0xFFFF means 65535 descriptors, not -1.
        int count = dis.readShort() & 0xFFFF;
        for (int i = 0; i < count; i++) {
            // On the wire the capability id comes before the handle; swapping these reads would
            // mix up every descriptor.
            short capabilityId = dis.readShort();
            short handle = dis.readShort();
            mDescriptorList.add(new AATDescriptor(capabilityId, handle));
        }
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.hostDescriptionInfo(getDescriptorArray());
    }
}
