package app.player.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.zenlavex.toolbox.R;

/**
 * Holds the splash layout for a fixed time, then swaps in the navigation screen.
 */
public class SplashFragment extends Fragment {

    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_splash, container, false);

        // The delay is 2000 ms, two seconds. onDestroyView cancels it if the splash closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNavigation();
            }
        }, 2000);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    private void showNavigation(){
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The navigation screen takes the same container, so the splash is not left behind in it.
        fragmentTransaction.replace(R.id.mainContainer, new NavigationFragment(), "NavigationFragment");
        // The switch may come while the app is in the background; it shows on return.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
