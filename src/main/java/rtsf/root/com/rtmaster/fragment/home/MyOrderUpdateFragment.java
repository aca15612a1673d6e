/*
 * Reuses UpdateDetailFragment's behaviour unchanged, adding no members of its own.
 */
package rtsf.root.com.rtmaster.fragment.home;

public class MyOrderUpdateFragment extends UpdateDetailFragment {
}
