// Stand-in for the myTarget ad SDK (not served here), under the names the app calls: only those
// members. Loads complete on the main looper with a plain ad; a slot id of 0 or less fails; no network.
package j1

/**
 * A reward the user earned.
 */
class f_2
