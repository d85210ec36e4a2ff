package com.bixolon.commonlib.connectivity.searcher.example;

import com.bixolon.commonlib.connectivity.searcher.IPv6NetworkSearcherCallable;
import com.bixolon.commonlib.connectivity.searcher.IPv6SearchResponse;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the IPv6 printer search once and prints each reply. Arguments: group, local port (the
 * searcher listens), remote port (the printers listen), timeout in ms. The search sends on every
 * usable interface, so run it only inside a private network namespace (examples/ipv6-search.sh).
 */
public class IPv6SearchExample {

    public static void main(String[] args) throws Exception {
        List<IPv6SearchResponse> replies = new ArrayList<>();
        new IPv6NetworkSearcherCallable(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]),
                InetAddress.getByName(args[0]), replies).call();
        for (IPv6SearchResponse reply : replies) {
            // trim drops the NULs that pad the 64-byte name.
            System.out.println(reply.getMacAddress() + " port " + reply.getPrinterPort() + " \""
                    + reply.getSystemName().trim() + "\" " + reply.getIpAddresses());
        }
    }
}
