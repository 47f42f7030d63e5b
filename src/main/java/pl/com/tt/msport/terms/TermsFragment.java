package pl.com.tt.msport.terms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.com.tt.msport.khsanok.R;

/**
 * The drawer's TERMS page: the same terms of use that TermsDialog shows.
 */
public class TermsFragment extends Fragment {

    public static TermsFragment newInstance() {
        return new TermsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }
}
