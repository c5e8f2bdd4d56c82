package com.telvilix.network.local;

/**
 * A connection to a panel on the local network. HelixResponse.processConfigVersions takes one
 * but calls none of its members, so it holds none yet.
 */
public class Connection
{
}
