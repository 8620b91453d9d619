/*
 * Builds framed request packets and turns received packets into reply objects. A frame is a 4-byte
 * total length, a 2-byte CRC16 over everything after it, a 2-byte command word, a 2-byte handle
 * and then the payload, all big-endian as the Data streams write them. generate frames a request's
 * payload. parse checks the length and CRC, splits the command word into a 2-bit type and a 14-bit
 * id, builds an error or a reply object for that id, and lets that object read the rest of the
 * stream. Reply classes come from a static table that init must fill before any parse or cache
 * lookup.
 */
package com.mellelin.emaslib.tunneling.core;

import android.util.SparseArray;

import com.mellelin.emaslib.tunneling.core.reply.AATReplyActiveList;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyAddCompleteList;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyAutomemoryStatus;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyCDInfo;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyGetMetaInfo;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyGetPlayqueueInfo;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyHandlesSupportedForAdding;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyHandlesSupportedForFiltering;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyHostDescription;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyHostDescriptionIndicator;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyIsConnected;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyMessage;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyPairingRequest;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyResumeSource;
import com.mellelin.emaslib.tunneling.core.reply.AATReplySearchList;
import com.mellelin.emaslib.tunneling.core.reply.AATReplySettings;
import com.mellelin.emaslib.tunneling.core.reply.AATReplySignalStrength;
import com.mellelin.emaslib.tunneling.core.reply.AATReplySourceList;
import com.mellelin.emaslib.tunneling.core.reply.AATReplySupportedExtensions;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyTotalPlaytime;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyTunnelAndDescriptionVersion;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyWithRequestIdAndIp;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyWithRows;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyWithString;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyWithU16;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyWithU32;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyWithU8;
import com.mellelin.emaslib.tunneling.core.reply.AATReplyWithoutParams;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATCommand {
    
    /**
     * Command types carried in the top two bits of the command word; parse accepts only REPLY and
     * ERROR, so REQUEST and the unused value 1 end as UNKNOWN_REPLY.
     */
    public static final byte        REQUEST = 0;
    public static final byte        REPLY   = 2;
    public static final byte        ERROR   = 3;
    /**
     * 0x3FFF: the low 14 bits of the command word hold the command id.
     */
    public static final int         CMD_ID_MASK  = ( 1 << 14 ) - 1;
    /**
     * Length, CRC, command word and handle: 4 + 2 + 2 + 2 bytes.
     */
    public static final int         HEADER_SIZE  = 10;
    /**
     * The CRC covers the bytes from this offset on, which follow the length and the CRC itself.
     */
    public static final int     CRC_DATA_OFFSET  = 6;
    
    /**
     * Maps a command id to its reply class; shared by all callers and null until init runs.
     */
    static SparseArray<Class<?>>    mReplyMap;
    
    /**
     * Writes the command word, handle and payload into one buffer and copies those bytes out. It
     * then reuses the emptied buffer to emit the length and the CRC ahead of them, because the CRC
     * needs the body first. The id is written as given, so for ids below 0x4000 the top bits stay
     * 0, the REQUEST type.
     */
    public static byte[] generate( AATCommandRequest req_ ) throws IOException {
        ByteArrayOutputStream  byteStream  = new ByteArrayOutputStream( 256 );
        DataOutputStream        dataStream = new DataOutputStream( byteStream );
        
        // Example: a 3-byte payload gives a total of 13, the length of the whole frame.
        int size  = HEADER_SIZE;
        
        dataStream.writeShort( req_.getCommandId() );
        dataStream.writeShort( req_.getHandle() );
        
        // write data
        byte[] data = req_.generate();
        if ( data != null ) {
            dataStream.write( data );
            size += data.length;
        }
        
        byte[] reqData = byteStream.toByteArray();
        // reset empties the buffer, but dataStream still writes into it, so the header lands
        // before the copied body.
        byteStream.reset();
        
        // write size;
        dataStream.writeInt( size );
        
        // create crc and write it 
        short crc = CRC16.calculate( reqData );
        dataStream.writeShort(crc);
        
        // write all data
        dataStream.write( reqData );
        
        return byteStream.toByteArray();   
    }
    
    /**
     * The declared length must equal the array length exactly, so the caller must pass exactly one
     * whole frame. The CRC is recomputed from offset 6 to the end and compared. The returned reply
     * has parsed its own payload from the stream, which is left just after the handle.
     */
    public static AATCommandReply parse( byte[] data_ ) throws IOException, AATCommandParseException {
        
        ByteArrayInputStream byteStream = new ByteArrayInputStream( data_ );
        DataInputStream dataStream = new DataInputStream( byteStream );
        
        int size = dataStream.readInt();
        // Example: a 13-byte array must begin with the length 13.
        if ( size != data_.length ) 
            throw new AATCommandParseException( AATCommandParseException.Error.ILLEGAL_LENGTH );
        
        short crc = dataStream.readShort();
        if ( crc != CRC16.calculate( data_, CRC_DATA_OFFSET  ) ) 
            throw new AATCommandParseException( AATCommandParseException.Error.ILLEGAL_CRC );
        
        // Masked to 0..65535 so the shift below sees the raw 16 bits, not a sign-extended value.
        int  cmdId      = dataStream.readShort() & 0xffff;
        short handle    = dataStream.readShort();
        
        // the upper two bits carry the command type, the rest the command id
        byte cmd_type   = (byte) ((cmdId & 0xC000) >> 14);
        // Example: word 0x8201 gives type 2 (REPLY) and id 0x201, while 0xC201 gives type 3, an
        // error for command 0x201.
        short id        = (short) (cmdId & CMD_ID_MASK);
        
        // constructReply throws instead of returning null, so reply is never null below.
        AATCommandReply  reply = constructReply( cmd_type, id );
        
        // The command id is set inside constructReply and the handle here, both before the payload
        // is read.
        reply.setHandle( handle );
        reply.parse( dataStream );

        return reply;
    }
    
    /**
     * Any type other than ERROR or REPLY, or a REPLY id missing from the table, raises
     * UNKNOWN_REPLY. The id is stored on the object because several ids share one reply class.
     */
    private static AATCommandReply constructReply( byte cmd_type, short id ) throws AATCommandParseException {
    
        AATCommandReply  reply = null;
        switch ( cmd_type ) {
            case ERROR : 
                reply = new AATCommandError();
                break;

            case REPLY : 
                reply = constructReplyById( id );
                break;
        }
        if ( reply == null )
            throw new AATCommandParseException( AATCommandParseException.Error.UNKNOWN_REPLY );
        reply.setCommandId( id );
        return reply;
    }
    
    /**
     * Instantiates the mapped class through its no-argument constructor, so every class in the
     * table needs one. A failed instantiation is printed and gives null, as does an unmapped id.
     * init must have run first, or mReplyMap is null here.
     */
    public static AATCommandReply constructReplyById( short id ) {
        AATCommandReply  reply = null;
        // The short id widens to an int key; ids coming from parse are 0..16383, so they are never
        // negative.
        Class<?> clz = mReplyMap.get( id );
        if ( clz != null ) {
            try {
                reply = (AATCommandReply) clz.newInstance();    
            } catch (Exception e) {
                e.printStackTrace();
            } 
        } else { 
            Log.e( "AATCommand", "Can't construct reply for: " + id );
        }
        return reply;
    }
    
    public static void init() {
        
        // Each call builds a new table, so calling init again replaces the table rather than
        // adding to it.
        mReplyMap = new SparseArray<Class<?>>();
        
        // Settings
        mReplyMap.put( 0x601, AATReplySettings.class );
        mReplyMap.put( 0x603, AATReplySettings.class );
        mReplyMap.put( 0x401, AATReplySettings.class );
        mReplyMap.put( 0x402, AATReplySettings.class );
        mReplyMap.put( 0x403, AATReplySettings.class );
        mReplyMap.put( 0x405, AATReplySettings.class );
        mReplyMap.put( 0x407, AATReplySettings.class );
        mReplyMap.put( 0x409, AATReplySettings.class );
        mReplyMap.put( 0x40B, AATReplySettings.class );
        mReplyMap.put( 0x40D, AATReplySettings.class );
        mReplyMap.put( 0x40F, AATReplySettings.class );
        mReplyMap.put( 0x416, AATReplySettings.class );
        mReplyMap.put( 0x411, AATReplySettings.class );
        mReplyMap.put( 0x413, AATReplySettings.class );
        mReplyMap.put( 0x418, AATReplySettings.class );
        mReplyMap.put( 0x415, AATReplySettings.class );
        mReplyMap.put( 0x417, AATReplySettings.class );
        mReplyMap.put( 0x41A, AATReplySettings.class );
        mReplyMap.put( 0x41C, AATReplySettings.class );
        mReplyMap.put( 0x41D, AATReplySettings.class );
        mReplyMap.put( 0x422, AATReplySettings.class );
        mReplyMap.put( 0x424, AATReplySettings.class );
        mReplyMap.put( 0x426, AATReplySettings.class );
        mReplyMap.put( 0x605, AATReplySettings.class );
        mReplyMap.put( 0x607, AATReplySettings.class );
        mReplyMap.put( 0x608, AATReplySettings.class );
        mReplyMap.put( 0x60A, AATReplySettings.class );
        mReplyMap.put( 0x60B, AATReplySettings.class );
        mReplyMap.put( 0x60D, AATReplySettings.class );
        mReplyMap.put( 0x60F, AATReplySettings.class );
        mReplyMap.put( 0x610, AATReplySettings.class );
        mReplyMap.put( 0x612, AATReplySettings.class );
        mReplyMap.put( 0x616, AATReplySettings.class );
        mReplyMap.put( 0x619, AATReplySettings.class );
        mReplyMap.put( 0x61C, AATReplySettings.class );
        mReplyMap.put( 0x61F, AATReplySettings.class );
        mReplyMap.put( 0x41F, AATReplySettings.class );
        mReplyMap.put( 0x420, AATReplySettings.class );
        mReplyMap.put( 0x614, AATReplySettings.class );
        mReplyMap.put( 0x615, AATReplySettings.class );
        mReplyMap.put( 0x620, AATReplySettings.class );
        mReplyMap.put( 0x428, AATReplySettings.class );
        mReplyMap.put( 0x42B, AATReplySettings.class );
        mReplyMap.put( 0x42D, AATReplySettings.class );
        mReplyMap.put( 0x42F, AATReplySettings.class );
        mReplyMap.put( 0x431, AATReplySettings.class );
        mReplyMap.put( 0x414, AATReplySettings.class );
        mReplyMap.put( 0x621, AATReplySettings.class );
        mReplyMap.put( 0x433, AATReplySettings.class );
        mReplyMap.put( 0x435, AATReplySettings.class );
        mReplyMap.put( 0x436, AATReplySettings.class );
        mReplyMap.put( 0x43A, AATReplySettings.class );
        mReplyMap.put( 0x43D, AATReplySettings.class );
        mReplyMap.put( 0x43F, AATReplySettings.class );
        mReplyMap.put( 0x441, AATReplySettings.class );
        mReplyMap.put( 0x442, AATReplySettings.class );
        mReplyMap.put( 0x438, AATReplySettings.class );
        mReplyMap.put( 0x43B, AATReplySettings.class );
        mReplyMap.put( 0x43C, AATReplySettings.class );
        mReplyMap.put( 0x444, AATReplySettings.class );
        mReplyMap.put( 0x446, AATReplySettings.class );
        mReplyMap.put( 0x448, AATReplySettings.class );
        mReplyMap.put( 0x44A, AATReplySettings.class );
        mReplyMap.put( 0x44C, AATReplySettings.class );
        mReplyMap.put( 0x44E, AATReplySettings.class );
        mReplyMap.put( 0x450, AATReplySettings.class );
        // From here the table is grouped by reply class. Every id in a group is parsed by the same
        // class, which tells the ids apart through the command id set on it.
        mReplyMap.put( 0x4, AATReplyWithU8.class );
        mReplyMap.put( 0x5, AATReplyWithU8.class );
        mReplyMap.put( 0x12, AATReplyWithU8.class );
        mReplyMap.put( 0x182, AATReplyWithU8.class );
        mReplyMap.put( 0x187, AATReplyWithU8.class );
        mReplyMap.put( 0x18E, AATReplyWithU8.class );
        mReplyMap.put( 0x193, AATReplyWithU8.class );
        mReplyMap.put( 0x194, AATReplyWithU8.class );
        mReplyMap.put( 0x207, AATReplyWithU8.class );
        mReplyMap.put( 0x209, AATReplyWithU8.class );
        mReplyMap.put( 0x20B, AATReplyWithU8.class );
        mReplyMap.put( 0x20F, AATReplyWithU8.class );
        mReplyMap.put( 0x213, AATReplyWithU8.class );
        mReplyMap.put( 0x214, AATReplyWithU8.class );
        mReplyMap.put( 0x21C, AATReplyWithU8.class );
        mReplyMap.put( 0x21E, AATReplyWithU8.class );
        mReplyMap.put( 0x227, AATReplyWithU8.class );
        mReplyMap.put( 0x229, AATReplyWithU8.class );
        mReplyMap.put( 0x234, AATReplyWithU8.class );
        mReplyMap.put( 0x239, AATReplyWithU8.class );
        mReplyMap.put( 0x241, AATReplyWithU8.class );
        mReplyMap.put( 0xD, AATReplyWithU16.class );
        mReplyMap.put( 0xE, AATReplyWithU16.class );
        mReplyMap.put( 0x188, AATReplyWithU32.class );
        mReplyMap.put( 0x192, AATReplyWithU32.class );
        mReplyMap.put( 0x22D, AATReplyWithU32.class );
        mReplyMap.put( 0x231, AATReplyWithU32.class );
        mReplyMap.put( 0x238, AATReplyWithU32.class );       
        mReplyMap.put( 0x102, AATReplyWithString.class );
        mReplyMap.put( 0x18B, AATReplyWithString.class );
        mReplyMap.put( 0x18C, AATReplyWithString.class );
        mReplyMap.put( 0x18D, AATReplyWithString.class );
        mReplyMap.put( 0x18F, AATReplyWithString.class );
        mReplyMap.put( 0x190, AATReplyWithString.class );
        mReplyMap.put( 0x215, AATReplyWithString.class );
        mReplyMap.put( 0x216, AATReplyWithString.class );
        mReplyMap.put( 0x218, AATReplyWithString.class );
        mReplyMap.put( 0x219, AATReplyWithString.class );
        mReplyMap.put( 0x21f, AATReplyWithString.class );
        mReplyMap.put( 0x7, AATReplyWithRequestIdAndIp.class );
        mReplyMap.put( 0x8, AATReplyWithRequestIdAndIp.class );
        mReplyMap.put( 0xA, AATReplyWithRequestIdAndIp.class );
        // Ids 1 to 3 each have a class of their own.
        mReplyMap.put( 1, AATReplyTunnelAndDescriptionVersion.class );
        mReplyMap.put( 2, AATReplyHostDescription.class );
        mReplyMap.put( 3, AATReplyHostDescriptionIndicator.class );
        mReplyMap.put( 0xF, AATReplyResumeSource.class );
        mReplyMap.put( 0x10, AATReplyMessage.class );
        mReplyMap.put( 0x14, AATReplySourceList.class );
        mReplyMap.put( 0x103, AATReplySupportedExtensions.class );
        mReplyMap.put( 0x18A, AATReplySignalStrength.class );
        mReplyMap.put( 0x201, AATReplyActiveList.class );
        mReplyMap.put( 0x202, AATReplyWithRows.class );
        mReplyMap.put( 0x226, AATReplyWithRows.class );
        mReplyMap.put( 0x228, AATReplySearchList.class );
        mReplyMap.put( 0x22E, AATReplyHandlesSupportedForAdding.class );
        mReplyMap.put( 0x22F, AATReplyHandlesSupportedForFiltering.class ); 
        mReplyMap.put( 0x191, AATReplyTotalPlaytime.class );
        mReplyMap.put( 0x230, AATReplyCDInfo.class );
        mReplyMap.put( 0x23B, AATReplyAddCompleteList.class );
        mReplyMap.put( 0x23C, AATReplyAddCompleteList.class );
        mReplyMap.put( 0x237, AATReplyAutomemoryStatus.class );
        mReplyMap.put( 0x197, AATReplyIsConnected.class );
        mReplyMap.put( 0x199, AATReplyPairingRequest.class );
        mReplyMap.put( 0x23D, AATReplyGetMetaInfo.class );
        mReplyMap.put( 0x23F, AATReplyGetPlayqueueInfo.class );
        // Ids whose reply is built as AATReplyWithoutParams.
        mReplyMap.put( 0x221, AATReplyWithoutParams.class );
        mReplyMap.put( 0x222, AATReplyWithoutParams.class );
        mReplyMap.put( 0x22A, AATReplyWithoutParams.class );
        mReplyMap.put( 0x22B, AATReplyWithoutParams.class );
        mReplyMap.put( 0x223, AATReplyWithoutParams.class );
        mReplyMap.put( 0x224, AATReplyWithoutParams.class );
        mReplyMap.put( 0x225, AATReplyWithoutParams.class );
        mReplyMap.put( 0x11, AATReplyWithoutParams.class );
        mReplyMap.put( 0x412, AATReplyWithoutParams.class );
        mReplyMap.put( 0x61D, AATReplyWithoutParams.class );
        mReplyMap.put( 0x61B, AATReplyWithoutParams.class );
        mReplyMap.put( 0x618, AATReplyWithoutParams.class );
        mReplyMap.put( 0x232, AATReplyWithoutParams.class );
        mReplyMap.put( 0x206, AATReplyWithoutParams.class );
        mReplyMap.put( 0x208, AATReplyWithoutParams.class );
        mReplyMap.put( 0x20A, AATReplyWithoutParams.class );
        mReplyMap.put( 0x20C, AATReplyWithoutParams.class );
        mReplyMap.put( 0x20D, AATReplyWithoutParams.class );
        mReplyMap.put( 0x217, AATReplyWithoutParams.class );
        mReplyMap.put( 0x196, AATReplyWithoutParams.class );
        mReplyMap.put( 0x429, AATReplyWithoutParams.class );
        mReplyMap.put( 0x42A, AATReplyWithoutParams.class );
        mReplyMap.put( 0x9, AATReplyWithoutParams.class );
        mReplyMap.put( 0x19A, AATReplyWithoutParams.class );
        mReplyMap.put( 0x23E, AATReplyWithoutParams.class );
        mReplyMap.put( 0x240, AATReplyWithoutParams.class );
    }
    
}
