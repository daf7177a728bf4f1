/*
 * Offline screen: the reload button navigates to the web page when a network is available, and
 * otherwise shows a toast asking the user to check the connection.
 */
package com.obrador.dahome.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.obrador.dahome.R
import com.obrador.dahome.databinding.FragmentNetBinding
import com.obrador.wanvetools.utils.SystemUtil
import com.obrador.wanvetools.utils.ToastUtil

class NetFragment : Fragment() {

    companion object

    private lateinit var binding: FragmentNetBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNetBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnReload.setOnClickListener {
            // The network is checked again on each tap, so the button stays usable after a
            // failure.
            if (SystemUtil.hasNetWork(requireContext())) {
                jumpPage(R.id.action_netFragment_to_webFragment)
            } else {
                ToastUtil.show(requireContext(), "请检查您的网络")
            }
        }
    }

    private fun jumpPage(page: Int) {
        // Navigation waits until the fragment is at least STARTED, so a tap during a lifecycle
        // transition is not lost. The controller is looked up through the activity's
        // navHostFragment.
        lifecycleScope.launchWhenStarted {
            Navigation.findNavController(
                requireActivity(),
                R.id.navHostFragment
            ).navigate(page)
        }
    }

}
