/*
 * Shows the fragment_sale_page2 layout and adds no behaviour of its own.
 */
package dradavex.whistlephonefinder.ui.screens

import androidx.fragment.app.Fragment
import dradavex.whistlephonefinder.R

class SalePage1Fragment :
    Fragment(R.layout.fragment_sale_page2)
