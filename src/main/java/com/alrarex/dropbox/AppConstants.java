/*
 * An empty final class that declares no members.
 */
package com.alrarex.dropbox;

public final class AppConstants {
}
