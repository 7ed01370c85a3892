/*
 * Empty package-private class with no members, named only by the fragment's static initializer.
 */
package jp.co.sellalix.app.fragment.linelink;

class LineIdLinkHolder {
}
