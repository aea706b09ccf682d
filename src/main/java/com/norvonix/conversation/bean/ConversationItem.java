/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.norvonix.conversation.bean;

class ConversationItem {
}
