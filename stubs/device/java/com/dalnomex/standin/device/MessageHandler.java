/*
 * Stand-in for the streamer: what it asks of the user — a message (state 5, by the tunnel:
 * GET_MESSAGE / DISMISS_MESSAGE; state 8, by NetAPI: GetActiveMessage / AcknowledgeMessage), a form
 * (state 13: GetActiveForm / AcknowledgeForm), a Bluetooth pairing request of its Bluetooth source
 * (PAIRING_REQUEST / PAIRING_RESPONSE) and the resume prompt (states 9/10: GET_RESUME_SOURCE). The
 * static methods make the device ask; the answers are kept in Device.
 */
package com.dalnomex.standin.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageHandler implements Handler {
    private static final Pattern SCALAR = Pattern.compile("<item name=\"([^\"]*)\" (?:string|int)=\"([^\"]*)\"");

    /** A message: dismiss option 1 (OK) or 2 (Yes/No) by the tunnel, or buttons by NetAPI. */
    public static class Message {
        public final int id;
        public final String headline, text;
        public final int dismissOption;
        /** NetAPI buttons: text, edit type (execute, oauth) and value. */
        public final String[][] buttons;

        Message(int id, String headline, String text, int dismissOption, String[][] buttons) {
            this.id = id;
            this.headline = headline;
            this.text = text;
            this.dismissOption = dismissOption;
            this.buttons = buttons;
        }
    }

    /** A form: id, service (e.g. qobuz), title, description, buttons and items. */
    public static class Form {
        final String id, service, title, description;
        final List<String[]> buttons = new ArrayList<>();
        final List<String[]> items = new ArrayList<>();
        final List<String[]> options = new ArrayList<>();

        public Form(String id, String service, String title, String description) {
            this.id = id;
            this.service = service;
            this.title = title;
            this.description = description;
        }

        /** A button: its title and type (submit, cancel, forward, backward). */
        public Form button(String title, String type) {
            buttons.add(new String[] {title, type});
            return this;
        }

        /** An item of type text, password or select (with its options). */
        public Form item(String name, String type, String title, String description, String value, boolean required,
                String... options) {
            items.add(new String[] {name, type, title, description, value, required ? "1" : "0"});
            this.options.add(options);
            return this;
        }
    }

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        switch (command) {
            case 15: // GET_RESUME_SOURCE
                session.send(15, handle, new Frames.Payload().u16(d.resumeSource).u8(d.resumePlay ? 1 : 0).get());
                return true;
            case 16: // GET_MESSAGE
                if (d.message == null || d.state != 5) {
                    session.sendError(16, handle, 1, "no message");
                } else {
                    session.send(16, handle, new Frames.Payload().u16(d.message.id).str(d.message.headline)
                            .u16(d.message.dismissOption).str(d.message.text).get());
                }
                return true;
            case 17: { // DISMISS_MESSAGE: u16 id, u8 choice
                int id = in.readUnsignedShort();
                int choice = in.readUnsignedByte();
                session.send(17, handle, new byte[0]);
                if (d.message != null && d.message.id == id) {
                    d.message = null;
                    d.messageAnswer = Integer.toString(choice);
                    answered(d, "message " + id, d.messageAnswer);
                }
                return true;
            }
            case 410: { // PAIRING_RESPONSE: u8 type, bool accepted, PIN
                int type = in.readUnsignedByte();
                boolean accepted = in.readBoolean();
                String pin = new String(in.readAllBytes(), "UTF-8").replace("\0", "");
                if (d.pairingRequest == null) {
                    session.sendError(410, handle, 81, "no pairing request");
                    return true;
                }
                d.pairingAnswer = type + (accepted ? " accept" : " refuse") + (pin.isEmpty() ? "" : " " + pin);
                System.out.println("stand-in " + d.name + ": pairing with " + d.pairingRequest + ": " + d.pairingAnswer);
                d.pairingRequest = null;
                session.send(410, handle, new byte[0]);
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean netapi(Session session, String name, String id, Map<String, String> args) throws IOException {
        Device d = session.device;
        synchronized (d) {
            switch (name) {
                case "GetActiveMessage":
                    if (d.message == null || d.state != 8) {
                        session.error(id, name, 1, "no message");
                        return true;
                    }
                    StringBuilder rows = new StringBuilder("<item name=\"rows\"><array>");
                    rows.append("<map>").append(item("text", d.message.headline)).append("</map>");
                    rows.append("<map>").append(item("text", d.message.text)).append("</map>");
                    for (String[] b : d.message.buttons) {
                        rows.append("<map>").append(item("text", b[0])).append("<item name=\"edit\" int=\"1\"/>")
                                .append("<item name=\"edit_data\"><map>").append(item("type", b[1]))
                                .append(item("value", b[2])).append("</map></item></map>");
                    }
                    session.reply(id, name, item("id", Integer.toString(d.message.id)) + rows + "</array></item>");
                    return true;
                case "AcknowledgeMessage":
                    session.reply(id, name, null);
                    if (d.message != null && Integer.toString(d.message.id).equals(args.get("id"))) {
                        d.message = null;
                        d.messageAnswer = args.get("close_action");
                        answered(d, "message " + args.get("id"), d.messageAnswer);
                    }
                    return true;
                case "GetActiveForm":
                    if (d.form == null) {
                        session.error(id, name, 1, "no form");
                    } else {
                        session.reply(id, name, form(d.form));
                    }
                    return true;
                case "AcknowledgeForm":
                    session.reply(id, name, null);
                    if (d.form != null && d.form.id.equals(args.get("id"))) {
                        d.form = null;
                        d.formAction = args.get("button_action");
                        d.formValues = formValues(session.command);
                        answered(d, "form " + args.get("id"), d.formAction + " " + d.formValues);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /** The message or form is answered: the device goes back to its state before. */
    private static void answered(Device d, String what, String answer) throws IOException {
        System.out.println("stand-in " + d.name + ": " + what + " answered " + answer);
        d.setState(d.stateBefore);
    }

    private static String form(Form f) {
        StringBuilder s = new StringBuilder(item("id", f.id) + item("stype", f.service) + item("title", f.title)
                + item("description", f.description) + "<item name=\"form_buttons\"><array>");
        for (String[] b : f.buttons) {
            s.append("<map>").append(item("title", b[0])).append(item("type", b[1])).append("</map>");
        }
        s.append("</array></item><item name=\"form_items\"><array>");
        for (int i = 0; i < f.items.size(); i++) {
            String[] it = f.items.get(i);
            s.append("<map>").append(item("name", it[0])).append(item("type", it[1])).append(item("title", it[2]))
                    .append(item("description", it[3])).append(item("value", it[4]))
                    .append("<item name=\"required\" int=\"").append(it[5]).append("\"/>");
            String[] options = f.options.get(i);
            if (options.length > 0) {
                s.append("<item name=\"options\"><array>");
                for (int o = 0; o < options.length; o++) {
                    s.append("<map><item name=\"index\" int=\"").append(o).append("\"/>").append(item("value", options[o]))
                            .append("</map>");
                }
                s.append("</array></item>");
            }
            s.append("</map>");
        }
        return s.append("</array></item>").toString();
    }

    /** The values the app sent with AcknowledgeForm: item name to value, or to the option index. */
    private static Map<String, String> formValues(String command) {
        Map<String, String> values = new LinkedHashMap<>();
        int from = command.indexOf("<item name=\"form_items\">");
        if (from < 0) {
            return values;
        }
        for (String map : command.substring(from, command.indexOf("</array>", from)).split("</map>")) {
            Map<String, String> item = new LinkedHashMap<>();
            for (Matcher m = SCALAR.matcher(map); m.find();) {
                item.put(m.group(1), Session.unescape(m.group(2)));
            }
            if (item.containsKey("name")) {
                values.put(item.get("name"), item.getOrDefault("index", item.get("value")));
            }
        }
        return values;
    }

    private static String item(String name, String value) {
        return value == null ? "" : "<item name=\"" + name + "\" string=\"" + value.replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\"/>";
    }

    private static void ask(Device d, int state) throws IOException {
        if (d.state != 5 && d.state != 8 && d.state != 13) {
            d.stateBefore = d.state;
        }
        d.setState(state);
    }

    /** The device shows a message by the tunnel (state 5): dismiss option 1 OK, 2 Yes/No. */
    public static void message(Device d, String headline, String text, int dismissOption) throws IOException {
        synchronized (d) {
            d.message = new Message(++d.lastMessageId, headline, text, dismissOption, null);
            ask(d, 5);
        }
    }

    /** The device shows a message by NetAPI (state 8) with buttons {text, execute or oauth, value}. */
    public static void message(Device d, String headline, String text, String[]... buttons) throws IOException {
        synchronized (d) {
            d.message = new Message(++d.lastMessageId, headline, text, 255, buttons);
            ask(d, 8);
        }
    }

    /** The device shows a form (state 13). */
    public static void form(Device d, Form form) throws IOException {
        synchronized (d) {
            d.form = form;
            d.formValues = null;
            ask(d, 13);
        }
    }

    /** A phone asks the device's Bluetooth source to pair: type 1 enter PIN, 2 show PIN, 3 compare PIN. */
    public static void pairingRequest(Device d, int type, String phone, String pin) throws IOException {
        synchronized (d) {
            Device.Source bluetooth = null;
            for (Device.Source s : d.sources) {
                if (s.capability == 0x45) {
                    bluetooth = s;
                }
            }
            d.pairingRequest = phone;
            d.pairingAnswer = null;
            d.notifyAll(409, bluetooth.handle, new Frames.Payload().u16(type)
                    .bytes(new byte[] {0x02, 0x11, 0x22, 0x33, 0x44, 0x55}).str(phone).str(pin).get());
        }
    }

    /** The device resumes a source (state 9) or its playback (state 10) and asks whether to. */
    public static void resume(Device d, String source, boolean play) throws IOException {
        synchronized (d) {
            for (Device.Source s : d.sources) {
                if (s.defaultName.equals(source)) {
                    d.resumeSource = s.handle;
                }
            }
            d.resumePlay = play;
            d.setState(play ? 10 : 9);
        }
    }

    /** The stand-in's commands: message [TEXT], login, form, pair [1|2|3] [PIN], resume [SOURCE]; false for another word. */
    static boolean command(Device d, String word, String args) throws IOException {
        String[] a = args.split("\\s+");
        switch (word) {
            case "message":
                message(d, "Software update", args.isEmpty() ? "New software is ready. Install it now?" : args, 2);
                return true;
            case "login":
                message(d, "Qobuz", "Log in to play Qobuz on this device.",
                        new String[] {"Log in", "oauth", "http://127.0.0.1:15555/qobuz/login"},
                        new String[] {"Not now", "execute", "cancel"});
                return true;
            case "form":
                form(d, new Form("login", "qobuz", "Qobuz", "Your Qobuz account")
                        .item("username", "text", "User name", "Your e-mail address", "", true)
                        .item("password", "password", "Password", "Your password", "", true)
                        .item("quality", "select", "Quality", "Streaming quality", "", false, "MP3 320", "FLAC 16-bit", "FLAC 24-bit")
                        .button("Cancel", "cancel").button("Log in", "submit"));
                return true;
            case "pair":
                pairingRequest(d, args.isEmpty() ? 3 : Integer.parseInt(a[0]), "Anna's phone", a.length > 1 ? a[1] : "482913");
                return true;
            case "resume":
                resume(d, args.isEmpty() ? "USB" : args, true);
                return true;
            default:
                return false;
        }
    }
}
