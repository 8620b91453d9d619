package com.mellelin.emaslib.mediaserver;

import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Set;

/**
 * HTTP file server for the local media server, on top of NanoHTTPD 2.3.1 (fi.iki.elonen). The
 * request path is the file's path below the home directory; for the home "/" that is the absolute
 * path LocalStore puts into the track URLs ('+' stands for a space).
 * <p>
 * Only GET and HEAD are answered, with byte ranges so renderers can seek. A file is served only
 * when its path is in the allowed file list and the client has the allowed address.
 */
public class NanoHTTPD extends fi.iki.elonen.NanoHTTPD
{
    private static final String TAG = "NanoHTTPD";

    File mHomeDir;

    /**
     * IPv4 address of the only client served. Null, until an address is set, means none.
     */
    volatile byte[] mAllowIp;

    /**
     * Paths that may be served. Null, until the first list is set, means none.
     */
    volatile Set<String> mAllowedFiles;

    /**
     * Starts listening on the port at once; there is no separate start call.
     *
     * @throws IOException when the port cannot be opened
     */
    public NanoHTTPD(int port, File wwwroot) throws IOException
    {
        super(port);
        mHomeDir = wwwroot;
        start();
    }

    /**
     * @param ip 4 bytes of the client address to serve, or null to serve no client
     */
    public void setAccessAllowIp(byte[] ip)
    {
        mAllowIp = ip;
    }

    /**
     * @param fileList paths the server may serve; replaces the previous list
     */
    public void setAccessAllowedFileList(Set<String> fileList)
    {
        mAllowedFiles = fileList;
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        Method method = session.getMethod();
        // getUri is already decoded, '+' included.
        String uri = session.getUri();
        Log.d(TAG, method + " " + uri + " from " + session.getRemoteIpAddress());

        if (!isAllowedClient(session.getRemoteIpAddress()))
        {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
        }

        if (method != Method.GET && method != Method.HEAD)
        {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "Method not allowed");
        }

        Set<String> allowedFiles = mAllowedFiles;
        if (allowedFiles == null || !allowedFiles.contains(uri))
        {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
        }

        File file = new File(mHomeDir, uri);
        if (!file.isFile())
        {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }

        try
        {
            return serveFile(file, getMimeTypeForFile(uri), session.getHeaders().get("range"), method);
        }
        catch (IOException e)
        {
            Log.e(TAG, "serve " + uri + ": " + e.getMessage());
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Internal error");
        }
    }

    private boolean isAllowedClient(String remoteIp)
    {
        byte[] allowIp = mAllowIp;
        if (allowIp == null)
        {
            return false;
        }

        try
        {
            // A literal address is parsed without a name lookup; an IPv4-mapped IPv6 address
            // gives the 4 IPv4 bytes.
            return Arrays.equals(allowIp, InetAddress.getByName(remoteIp).getAddress());
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Answers the whole file, or the first range of a "bytes=" Range header. HEAD gets the same
     * headers without a body.
     */
    private Response serveFile(File file, String mimeType, String range, Method method) throws IOException
    {
        long fileLength = file.length();
        long start = 0;
        long end = fileLength - 1;
        boolean partial = false;

        if (range != null && range.startsWith("bytes="))
        {
            String spec = range.substring("bytes=".length());
            int comma = spec.indexOf(',');
            if (comma >= 0)
            {
                spec = spec.substring(0, comma);
            }
            int minus = spec.indexOf('-');
            String first = minus >= 0 ? spec.substring(0, minus).trim() : "";
            String last = minus >= 0 ? spec.substring(minus + 1).trim() : "";
            try
            {
                if (first.length() > 0)
                {
                    start = Long.parseLong(first);
                    if (last.length() > 0)
                    {
                        end = Math.min(Long.parseLong(last), fileLength - 1);
                    }
                    partial = true;
                }
                else if (last.length() > 0)
                {
                    // "-n": the last n bytes
                    start = Math.max(0, fileLength - Long.parseLong(last));
                    partial = true;
                }
            }
            catch (NumberFormatException e)
            {
                // An unreadable range is ignored and the whole file is sent.
                start = 0;
                end = fileLength - 1;
                partial = false;
            }

            if (partial && start > end)
            {
                Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                response.addHeader("Content-Range", "bytes */" + fileLength);
                return response;
            }
        }

        long length = end - start + 1;
        InputStream data;
        if (method == Method.HEAD)
        {
            // NanoHTTPD sends the Content-Length of the response; the empty stream ends the body
            // at once.
            data = new ByteArrayInputStream(new byte[0]);
        }
        else
        {
            data = new FileInputStream(file);
            long skipped = 0;
            while (skipped < start)
            {
                skipped += data.skip(start - skipped);
            }
        }

        Response response = newFixedLengthResponse(
                partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK, mimeType, data, length);
        response.addHeader("Accept-Ranges", "bytes");
        if (partial)
        {
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
        }
        return response;
    }
}
