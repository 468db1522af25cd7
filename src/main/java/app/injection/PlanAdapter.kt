/*
 * Renders subscription plans as selectable cards. Each ItemHolder pairs a Plan with an isSelected
 * flag. onBindViewHolder derives the background, radio state, badge, tier name, trial or renewal
 * line and price from it, and a row click passes its Plan to the constructor's onSelected. Three
 * private helpers parse ISO-style period strings; each accepts only P, one or two digits and a
 * unit, and falls back to empty or generic text. The adapter never changes isSelected, so the
 * caller must submit a new list for the highlight to move.
 */
package app.injection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.util.PriceFormatter
import model.ItemHolder
import model.Plan
import com.obrino.R
import java.util.regex.Pattern

class PlanAdapter(
    val onSelected: (Plan) -> Unit
) : ListAdapter<ItemHolder, PlanAdapter.PlanViewHolder>(PlanDiffCallback) {

    class PlanViewHolder(
        view: View,
        val onSelected: (Plan) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        val tierName: TextView = view.findViewById(R.id.tierNameText)
        val priceText: TextView = view.findViewById(R.id.priceText)
        val background: ConstraintLayout = view.findViewById(R.id.paywallBackground)
        val discountBadge: CardView = view.findViewById(R.id.discountBadge)
        val popularBadge: CardView = view.findViewById(R.id.popularBadge)
        val discountText: TextView = view.findViewById(R.id.discountText)
        val radioButton: RadioButton = view.findViewById(R.id.radioButton)
        val periodDescription: TextView = view.findViewById(R.id.period_description)
        val autoRenewLayout: LinearLayout = view.findViewById(R.id.autoRenewLayout)
        val trialText: TextView = view.findViewById(R.id.trialText)
    }

    /**
     * Items count as the same when their plans are equal. Flipping isSelected on one plan is
     * therefore a content change, and the row is rebound to update its background and radio button
     * rather than being replaced.
     */
    object PlanDiffCallback : DiffUtil.ItemCallback<ItemHolder>() {
        override fun areItemsTheSame(oldItem: ItemHolder, newItem: ItemHolder): Boolean {
            return oldItem.plan == newItem.plan
        }

        override fun areContentsTheSame(oldItem: ItemHolder, newItem: ItemHolder): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item__tier, parent, false)
        return PlanViewHolder(view, onSelected)
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val item = getItem(position)
        val context = holder.itemView.context
        val isSelected = item.isSelected

        holder.background.background = AppCompatResources.getDrawable(
            context,
            if (isSelected) R.drawable.selected_background else R.drawable.unselected_background
        )

        // The listener is set again on every bind and captures this item's plan, so a recycled
        // holder never reports a plan it showed before.
        holder.itemView.setOnClickListener { holder.onSelected(item.plan) }

        val plan = item.plan

        // A most-popular plan shows only the popular badge. Its discount badge stays hidden even
        // when the discount is above zero.
        if (plan.isMostPopular) {
            holder.apply {
                discountBadge.visibility = View.GONE
                popularBadge.visibility = View.VISIBLE
            }
        } else {
            holder.popularBadge.visibility = View.GONE
            plan.discount.run {
                // For a discount of 30, the badge is shown with getUp_discountTemplate formatted
                // with 30. A value of zero or below hides the badge.
                if (this > 0) {
                    holder.apply {
                        discountBadge.visibility = View.VISIBLE
                        discountText.text =
                            itemView.context.getString(R.string.getUp_discountTemplate, this@run)
                    }
                } else {
                    holder.discountBadge.visibility = View.GONE
                }
            }
        }

        holder.tierName.text = tierLabel(context, plan.period)

        val freeTrialCycle = plan.trialPeriod

        // A non-null trialPeriod swaps the auto-renew row for the trial text. A null one shows the
        // auto-renew row with the renewal period instead.
        if (freeTrialCycle != null) {
            holder.autoRenewLayout.visibility = View.GONE
            holder.trialText.visibility = View.VISIBLE
            holder.trialText.text = context.trialLabel(freeTrialCycle)
        } else {
            holder.autoRenewLayout.visibility = View.VISIBLE
            holder.trialText.visibility = View.GONE
            holder.periodDescription.text = periodLabel(context, plan.period)
        }

        holder.priceText.text = PriceFormatter.format(context, plan.period, plan.price)
        holder.radioButton.isChecked = isSelected
    }

    // Periods look like "P1W": a count of one or two digits followed by the unit D, W, M or Y
    private fun tierLabel(context: Context, period: String?): String {
        // matches() needs the whole string to fit the pattern. "P12M" passes, while "P1W2D",
        // "P123D" and "1W" give empty text here.
        val pattern = Pattern.compile("(P\\d{1,2}[DWMY])")
        if (period == null || !pattern.matcher(period).matches()) return ""

        val unit = period.takeLast(1)
        // The count is the text between P and the unit letter, so "P12M" yields the unit "M" and
        // the count "12".
        val periodCount = period.substringAfter("P").substringBefore(unit)

        // The count is compared as text, so "P3M" and even "01" give empty text. Of the
        // single-unit periods, only "P1W" and "P1Y" get a name; "P1M" and "P1D" fall to the empty
        // branch.
        if (periodCount != "1") return ""

        return try {
            when (unit) {
                "W" -> context.getString(R.string.getPro_freeTrialOneWeek)
                "Y" -> context.getString(R.string.getPro_freeTrialOneYear)
                else -> ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * "P3D" gives the days string filled with "3", and "P2W" gives the weeks string with "2".
     * Months, years and any period that doesn't match the pattern give the generic string without
     * a period.
     */
    private fun Context.trialLabel(freeTrialCycle: String): String {
        val pattern = Pattern.compile("(P\\d{1,2}[DWMY])")
        return try {
            if (pattern.matcher(freeTrialCycle).matches()) {
                val unit = freeTrialCycle.takeLast(1)
                val count = freeTrialCycle.substringAfter("P").substringBefore(unit)
                when (unit) {
                    "D" -> getString(R.string.getPro_freeTrialAutoRenewablePeriodDays, count)
                    "W" -> getString(R.string.getPro_freeTrialAutoRenewablePeriodWeeks, count)
                    else -> getString(R.string.getPro_freeTrialAutoRenewableWithoutPeriod)
                }
            } else {
                getString(R.string.getPro_freeTrialAutoRenewableWithoutPeriod)
            }
        } catch (e: Exception) {
            getString(R.string.getPro_freeTrialAutoRenewableWithoutPeriod)
        }
    }

    /**
     * With a count of "1", years, weeks and months map to per-year, per-week and per-month
     * strings. Otherwise "P3M" fills the months string with "3" and "P2W" the weeks string with
     * "2". Days, and years with a count above one, give empty text.
     */
    private fun periodLabel(context: Context, period: String?): String {
        val pattern = Pattern.compile("(P\\d{1,2}[DWMY])")
        if (period == null || !pattern.matcher(period).matches()) return ""

        val unit = period.takeLast(1)
        val periodCount = period.substringAfter("P").substringBefore(unit)

        return try {
            if (periodCount == "1") {
                when (unit) {
                    "Y" -> context.getString(R.string.getPro_AutoRenewablePerYear)
                    "W" -> context.getString(R.string.getPro_AutoRenewablePerWeek)
                    "M" -> context.getString(R.string.getPro_AutoRenewablePerMonth)
                    else -> ""
                }
            } else {
                when (unit) {
                    "W" -> context.getString(R.string.getPro_AutoRenewablePeriodWeeks, periodCount)
                    "M" -> context.getString(R.string.getPro_AutoRenewablePeriodMonths, periodCount)
                    else -> ""
                }
            }
        } catch (e: Exception) {
            ""
        }
    }
}
