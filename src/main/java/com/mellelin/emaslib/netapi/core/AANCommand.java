package com.mellelin.emaslib.netapi.core;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * One function on its way to the server, with the id the send queue gives it. generate writes
 * the command as XML, for example
 * <command id="7" name="GetRows"><map><item name="from" int="1" /></map></command>, or a
 * self-closing command element when the function has no input. A newline ends each command.
 */
public class AANCommand {

    int mId;
    AANFunction mFunction;

    public AANCommand(AANFunction function) {
        mFunction = function;
    }

    /**
     * Lookup key for the command a reply with this id answers. It holds no function.
     */
    public AANCommand(int id) {
        mId = id;
    }

    public AANFunction getFunction() {
        return mFunction;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String generate() throws IOException {
        StringWriter writer = new StringWriter();
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(writer);

        // No document start, so no XML declaration is written before the command.
        xmlSerializer.startTag("", AANConst.COMMAND);
        xmlSerializer.attribute("", AANConst.ID, String.valueOf(mId));
        xmlSerializer.attribute("", AANConst.NAME, mFunction.getName());
        try {
            mFunction.generateCommandArguments(xmlSerializer);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        xmlSerializer.endTag("", AANConst.COMMAND);
        xmlSerializer.flush();

        writer.write('\n');
        return writer.toString();
    }

    /**
     * Commands that already have ids are equal when the ids are, which is how a reply finds its
     * command and a timed-out command finds itself. A command not yet sent (id 0) is equal to
     * another with an equal function, so a new command can replace an equal one still waiting.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AANCommand)) {
            return false;
        }
        AANCommand that = (AANCommand) other;
        if ((mId == 0 || that.mId == 0) && mFunction != null && that.mFunction != null) {
            return mFunction.equals(that.mFunction);
        }
        return mId == that.mId;
    }

    /**
     * The queues never hash commands. Equal commands may have different ids, so the hash is the
     * same for all of them.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
