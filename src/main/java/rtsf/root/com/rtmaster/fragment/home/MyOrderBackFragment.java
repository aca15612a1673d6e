/*
 * Declares a subclass of BackDetailFragment that adds no members of its own.
 */
package rtsf.root.com.rtmaster.fragment.home;

public class MyOrderBackFragment extends BackDetailFragment {
}
