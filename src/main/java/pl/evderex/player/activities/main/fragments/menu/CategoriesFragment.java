/*
 * Shows the program categories fetched from the REST service and opens CategoryActivity for the
 * one the user taps. onCreateView inflates the layout and wires the list, adapter, progress view
 * and empty view. onActivityCreated then starts GetCategoriesTask, so those views already exist
 * when its result arrives. The task calls RestServiceManager.getCategories in the background; a
 * non-null result swaps the progress view for the list and hands the categories to the adapter,
 * while a null result or an error swaps it for the empty view.
 */
package pl.evderex.player.activities.main.fragments.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.main.CategoryActivity;
import pl.evderex.player.adapters.CategoryListAdaper;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.json.Categories;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;

public class CategoriesFragment extends Fragment {

    private ListView categoriesListView = null;
    private CategoryListAdaper adapter = null;
    private RestServiceManager serviceManager = RestServiceManager.getInstance();
    private View progressView = null;
    private View emptyView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so progressView, emptyView and the adapter are already
        // assigned when postExecuteWork or onError use them. The analytics event and the
        // gamification screen-started record that follow both use the same screen name.
        new GetCategoriesTask(getActivity()).secureExecute();
        ((EvdeRexApp) getActivity().getApplication()).analyticsScreenSend("CategoriesPageView");
        GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(),
                GamificationInfoBuilder.buildScreenStarted(
                        getActivity().getApplicationContext(), "CategoriesPageView"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View categoriesView = inflater.inflate(R.layout.fragment_layout_categories, container, false);
        setupViews(categoriesView);
        // The host activity must be an ActionBarActivity, because customizeActionBar casts it to
        // one to set the title.
        customizeActionBar();

        return categoriesView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViews(View contentView) {
        adapter = new CategoryListAdaper(getActivity());
        categoriesListView = (ListView) contentView.findViewById(R.id.categoriesListView);
        categoriesListView.setAdapter(adapter);
        categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                // The listener's own adapter parameter shadows the field, so the fragment's
                // CategoryListAdaper is reached through CategoriesFragment.this; the item at pos
                // supplies both the category id and its display name.
                performFragmentTransaction(CategoriesFragment.this.adapter.getItem(pos).id, CategoriesFragment.this.adapter.getItem(pos).name);
            }
        });
        progressView = contentView.findViewById(R.id.progressBar);
        emptyView = contentView.findViewById(R.id.emptyView);
    }

    private void customizeActionBar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.menuProgramsTitle);
    }

    /**
     * Packs the extras CategoryActivity reads under the keys categoryId and title; replaceExtras
     * makes this bundle the intent's whole extras. The slide animation is set right after
     * startActivity, which is when overridePendingTransition applies to the new activity.
     */
    private void performFragmentTransaction(int categoryId, String title) {

        Bundle arguments = new Bundle();
        arguments.putInt("categoryId", categoryId);
        arguments.putString("title", title);

        Intent i = new Intent(getActivity(), CategoryActivity.class);
        i.replaceExtras(arguments);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    class GetCategoriesTask extends SecureAsyncTask<Void, Void, Categories> {

        public GetCategoriesTask(Context context) {
            super(context);
        }

        /**
         * getFailureMessageId returns 0 and showFailureToast returns false; this task signals
         * failure only by showing the empty view.
         */
        @Override
        public int getFailureMessageId() {
            return 0;
        }

        @Override
        public boolean showFailureToast() {
            return false;
        }

        @Override
        public void preExecuteWork() {

        }

        @Override
        public Categories backgroundWork(Void... params) throws Exception {
            // Exceptions are not caught here, since the method declares throws Exception, so a
            // failed request leaves this method instead of returning null.
            return serviceManager.getCategories();
        }

        @Override
        public void postExecuteWork(Categories result) {
            // A null result ends the same way as onError: the spinner is hidden and the empty view
            // shown, while the list keeps its layout visibility.
            if (result != null) {
                progressView.setVisibility(View.GONE);
                categoriesListView.setVisibility(View.VISIBLE);
                adapter.setItems(result.categories);
            } else {
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(Exception exception) {
            // The superclass handling runs first, then the views switch to the empty state.
            super.onError(exception);
            progressView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
