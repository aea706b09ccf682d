/*
 * Empty package-private class; it declares no fields or methods.
 */
package com.norvonix.utils;

class WaiterErrorCode {
}
