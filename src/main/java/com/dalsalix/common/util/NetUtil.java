/*
 * Finds a private-network address of this host by scanning each network interface in the order the
 * JDK reports them and returning the first site-local address. Loopback and link-local addresses
 * are skipped. Null is returned when no such address exists or listing the interfaces throws
 * SocketException.
 */
package com.dalsalix.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtil
{
    public static InetAddress getLocalServerIp()
    {
        try
        {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements())
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (inetAddress.isLoopbackAddress()) continue;
                    if (inetAddress.isLinkLocalAddress()) continue;

                    // Site-local covers the IPv4 ranges 10/8, 172.16/12 and 192.168/16, and also
                    // IPv6 fec0::/10.
                    if (inetAddress.isSiteLocalAddress()) {
                        return inetAddress;
                    }

                }
            }

        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public static void main(String[] args)
    {

    }
}
