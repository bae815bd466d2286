/*
 * Declares an empty package-private class that has no members.
 */
package com.caldabex.base.workflow;

class WorkflowPlaceholder {
}
