/*
 * Fragment that lists the logged-in vendor's customers. onCreateView reads the vendor from the
 * host activity's intent, queues a GET request for that vendor's customers, and attaches a
 * CustomerListAdapter that wraps this fragment's customers list. When the response arrives, each
 * JSON object becomes a Customer appended to that same list, and the adapter is notified.
 * statusText and the progress bar report the outcome: retrieving, no customers, or a network
 * problem. The back and refresh buttons each put the vendor back into the intent and replace this
 * fragment in fragment_container_1, with the profile screen or with a fresh copy of this screen.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Customer;
import models.Vendor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorCustomersFragment extends Fragment
{
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Replaced in onCreateView by the vendor stored in the activity intent.
     */
    private Vendor loggedVendor = new Vendor();
    /**
     * Reused as a scratch reference while parsing. Each loop iteration creates a new Customer, so
     * the list entries are distinct objects.
     */
    private Customer customer = null;
    private CustomerListAdapter adapter = null;
    private RecyclerView recyclerView = null;
    /**
     * Shared with the adapter. Parsed customers are appended here, so the adapter sees them
     * without being given a new list.
     */
    private List<Customer> customers = new ArrayList<>();
    private RelativeLayout backButtonLayout, refreshButtonLayout;
    /**
     * The response callbacks use adapter and progressBar, which onCreateView assigns only after
     * this method returns. That order works because Volley delivers responses on the main thread,
     * which cannot happen until onCreateView has finished.
     */
    private void loadCustomers(int vendorId)
    {
        try
        {
            String apiEndpoint=getString(R.string.server_url) + "customers/getAllCustomers/"+vendorId;
            StringRequest request = new StringRequest(Request.Method.GET,
                    apiEndpoint,
                    new Response.Listener<String>()
                    {

                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                // A body that is not a JSON array throws here and ends in the
                                // catch, which shows the network message.
                                JSONArray jsonArray=new JSONArray(response);
                                // An empty array is a successful answer with no customers. It
                                // shows its own message instead of an empty list with no
                                // explanation.
                                if(jsonArray.length()==0)
                                {
                                    statusText.setText(R.string.no_registered_customers);
                                    statusText.setVisibility(RelativeLayout.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                                else
                                {
                                    // Every object must have all six keys with suitable types.
                                    // getString, getLong or getInt throw on a missing key, which
                                    // jumps to the catch; customers added before that point stay
                                    // in the list.
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                                        customer=new Customer();
                                        customer.setLoginId(jsonObject.getString("loginid"));
                                        customer.setName(jsonObject.getString("name"));
                                        customer.setContact(jsonObject.getLong("contact"));
                                        customer.setCustomerId(jsonObject.getInt("customerid"));
                                        customer.setVendorId(jsonObject.getInt("vendorid"));
                                        customer.setAddress(jsonObject.getString("address"));
                                        customers.add(customer);
                                    }
                                    // Notifies once, after the whole array is parsed, instead of
                                    // once per customer.
                                    adapter.notifyDataSetChanged();
                                    statusText.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                            catch (Exception e)
                            {
                                statusText.setText(R.string.check_network);
                                statusText.setVisibility(RelativeLayout.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    statusText.setText(R.string.check_network);
                    statusText.setVisibility(RelativeLayout.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Queued on the app's shared request queue. The same queue is used by the adapter's
            // removal requests.
            app.maps.AppRequestQueue.get(getContext()).add(request);

        }
        catch (Exception e)
        {

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Relies on whichever screen opened this one having put "LoggedVendor" into the activity
        // intent first. The back and refresh handlers below do this too.
        loggedVendor=(Vendor)getActivity().getIntent().getSerializableExtra("LoggedVendor");
        View view=inflater.inflate(R.layout.fragment_vendor_my_customers_list,container,false);
        //DATA BEGINS
        recyclerView=(RecyclerView)view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        statusText=(TextView)view.findViewById(R.id.textView53);
        // Hides the status line, sets the loading text, then shows it, so "retrieving" is what
        // appears while the request runs.
        statusText.setVisibility(RelativeLayout.GONE);
        statusText.setText(R.string.retrieving_customers);
        statusText.setVisibility(RelativeLayout.VISIBLE);
        loadCustomers(loggedVendor.getVendorId());
        System.out.println(customers.size());
        // The adapter wraps the list that loadCustomers fills later. Rows appear when the response
        // calls notifyDataSetChanged.
        adapter = new CustomerListAdapter(customers, getContext());
        recyclerView.setAdapter(adapter);
        //DATA ENDS
        //BUTTONS BEGIN
        backButtonLayout= view.findViewById(R.id.backButtonLayout);
        refreshButtonLayout= view.findViewById(R.id.refreshButtonLayout);
        backButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                VendorProfileFragment vendorProfileFragment=new VendorProfileFragment();
                getActivity().getIntent().putExtra("LoggedVendor", loggedVendor);
                androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_1, vendorProfileFragment);
                transaction.commit();
            }
        });
        // Refreshing replaces this fragment with a new instance, which starts with an empty list
        // and loads it again. Calling loadCustomers here instead would append duplicates to the
        // existing list.
        refreshButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment newFragment=new VendorCustomersFragment();
                getActivity().getIntent().putExtra("LoggedVendor", loggedVendor);
                androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_1, newFragment);
                transaction.commit();
            }
        });
        //BUTTONS END
        progressBar=(ProgressBar) view.findViewById(R.id.progressBar20);
        return view;
    }

}
