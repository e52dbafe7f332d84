package com.talvovik.grafica;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Add_new_element;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Jp;
import com.talvovik.remoterelay.gestione_db.Scenario;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer list: each scenario followed by its modules in drawer order, then the entry that adds a
 * new scenario. The list is an ArrayList so MainActivity can save it in its bundle.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the activity hosting the drawer.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position, boolean fromSavedInstanceState);

		void onListaDrawerElementCreated(List<Object> lista_elementi_drawer);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	private ArrayList<Object> lista_elementi_drawer = new ArrayList<Object>();
	private ArrayList<String> nomi_elementi_drawer = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		// the drawer covers the content, so it takes the theme's background
		TypedValue sfondo = new TypedValue();
		getActivity().getTheme().resolveAttribute(android.R.attr.colorBackground, sfondo, true);
		mDrawerListView.setBackgroundColor(sfondo.data);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_1, R.id.text1,
				nomi_elementi_drawer);
		mDrawerListView.setAdapter(adapter);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDrawerLayout != null) {
					mDrawerLayout.closeDrawer(mFragmentContainerView);
				}
				mCallbacks.onNavigationDrawerItemSelected(position, false);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Called by the activity once its layout is set: loads the list and hands it to the activity.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		caricaElementiDrawer();
		mCallbacks.onListaDrawerElementCreated(lista_elementi_drawer);
	}

	/**
	 * Reloads the list from the database, e.g. after a scenario was added, changed or deleted.
	 */
	public void aggiornaDrawer() {
		caricaElementiDrawer();
		((MainActivity) getActivity()).setLista_elementi_drawer(lista_elementi_drawer);
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	private void caricaElementiDrawer() {
		Database_Controller database_controller = new Database_Controller(getActivity());
		List<Scenario> scenari = database_controller.get_all_scenario_and_position();
		// senza scenari nel database creo quello di default
		if (scenari.size() == 0) {
			database_controller.insertNewDevice_modo_base(getString(R.string.new_scenario_label),
					"JP3:", "JP5:", "JP6:");
			scenari = database_controller.get_all_scenario_and_position();
		}

		lista_elementi_drawer.clear();
		nomi_elementi_drawer.clear();
		for (Scenario scenario : scenari) {
			lista_elementi_drawer.add(scenario);
			nomi_elementi_drawer.add(scenario.getNome_scenario());
			for (Jp jp : database_controller.get_all_jp_and_position_by_scenario(scenario.getIdscenario())) {
				lista_elementi_drawer.add(jp);
				nomi_elementi_drawer.add(jp.getNome_jp());
			}
		}
		lista_elementi_drawer.add(new Add_new_element());
		nomi_elementi_drawer.add(getString(R.string.newscenario));
		adapter.notifyDataSetChanged();
	}
}
