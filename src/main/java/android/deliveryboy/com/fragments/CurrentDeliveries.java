/*
 * Shows the delivery boy's current deliveries as a list. On view creation it sets the toolbar
 * title, clears the toolbar menu and calls getData, which posts a getCurrentDeliveries request to
 * Global.DURL. On success, each object in the response's data array becomes a map of strings that
 * CurrentDeliveriesAdapter renders in a vertical RecyclerView. An empty array or a status other
 * than "1" shows the server's msg instead, and request failures show a no-internet or server-error
 * dialog.
 */
package android.deliveryboy.com.fragments;

import android.app.Dialog;
import android.deliveryboy.com.R;
import android.deliveryboy.com.adapters.CurrentDeliveriesAdapter;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.DProgressDialog;
import android.deliveryboy.com.utils.Global;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentDeliveries extends Fragment {
    View view;
    RecyclerView recyclerView;
    Dialog dialog;
    /**
     * Rows from the last successful load; the list is cleared before each rebuild so a reload does
     * not append duplicates.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.current_deliveries, container, false);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        try {
            // The title comes from the language settings; if that lookup throws, the toolbar keeps
            // its previous text.
            TextView toolbar_tv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
            toolbar_tv.setText(Global.pageLanguageSetting.optString("currenct_delivery_foodcourt"));
            toolbar_tv.setTextColor(Global.ToolbartextColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toolbar belongs to the activity rather than this fragment, so any items already in
        // its menu are removed here.
        Menu menu = toolbar.getMenu();
        menu.clear();
        getData();
        System.out.println("onCreate Current Deliveries");
        return view;
    }

    /**
     * Shows a progress dialog, sends the request and fills the list when the callback answers; the
     * dialog field is replaced on each call.
     */
    public void getData() {
        dialog = DProgressDialog.progressDialog(getActivity(), Global.loaderMsg);
        dialog.show();
        Map<String, String> param = new HashMap<>();
        ApiCallback callback = new ApiCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    System.out.println("getCurrentDeliveries : " + result);
                    JSONObject response = new JSONObject(result);
                    // The dialog is dismissed once the JSON parses; if parsing fails, failure
                    // closes it and shows the answer.
                    dialog.dismiss();
                    try {
                        // Only a status of "1" counts as success; any other value, or a missing
                        // status, shows the msg text.
                        boolean status = response.optString("status").equals("1");
                        if (status) {
                            JSONArray menuDataJsonArray = response.getJSONArray("data");
                            list.clear();
                            if (menuDataJsonArray.length() > 0) {
                                // Each JSON object becomes one map, and every value is stored
                                // through optString, so numbers and nested values arrive as their
                                // string form. Example: {"orderId":5} becomes orderId -> "5".
                                for (int i = 0; i < (menuDataJsonArray.length()); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject menuDataJson = menuDataJsonArray.getJSONObject(i);
                                    Iterator<String> itr = menuDataJson.keys();
                                    while (itr.hasNext()) {
                                        String key = itr.next();
                                        map.put(key, menuDataJson.optString(key));
                                    }
                                    list.add(map);
                                }
                                System.out.println("map data :" + list);
                                // A new adapter and layout manager are attached on every
                                // successful load rather than updating an existing adapter.
                                recyclerView = (RecyclerView)
                                        view.findViewById(R.id.recycler_view);
                                CurrentDeliveriesAdapter mAdapter = new CurrentDeliveriesAdapter(getActivity(), list);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                Global.customDialog(getActivity(), response.optString("msg"));
                            }
                        } else {
                                Global.customDialog(getActivity(), response.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(result);
                }
            }

            // Closes the dialog, then shows the no-internet dialog when the error text mentions
            // ConnectException, and the server error plus the raw text otherwise. If that check
            // throws, for example on a null result, the raw text alone is shown.
            @Override
            public void failure(String result) {
                dialog.dismiss();
                try {
                    if (result.contains("ConnectException")) {
                        Global.showAlertDialogNoInternet(getActivity());
                    } else {
                        Global.customDialog(getActivity(), Global.serverError + "\n" + result);
                    }
                } catch (Exception e2) {
                    Global.customDialog(getActivity(), result);
                }
            }
        };
        param.put("method", "getCurrentDeliveries");
        param.put("appId", Global.appId);
        param.put("pageId", Global.pageIdentifire);
        param.put("deliveryBoyId", Global.deliveryBoyId);
        param.put("lang", Global.lang);
        // vehicleId comes from the login response; if reading it throws, for example when
        // loginResponseMap is null, the request is sent without it.
        try {
            param.put("vehicleId", Global.loginResponseMap.get("vehicleTypeId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("getCurrentDeliveries param : " + param.toString());
        Global.makeHTTPRequest(Global.DURL, param, getActivity(), callback);
    }

    /**
     * onResume and onPause only log.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume Current Deliveries");
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("onPause Current Deliveries");
    }
}
