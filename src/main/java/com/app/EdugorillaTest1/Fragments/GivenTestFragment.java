/*
 * An empty Fragment that adds nothing to the Fragment defaults.
 */
package com.app.EdugorillaTest1.Fragments;

import androidx.fragment.app.Fragment;

public class GivenTestFragment extends Fragment {
}
