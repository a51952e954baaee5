/*
 * Maps a container's high-cube flag, type code and size code to a drawable icon. The flag picks
 * between two parallel tables whose resources differ only by an _hc suffix. Inside each table, the
 * type selects a group and the size selects the icon.
 */
package app.common

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import io.zenlenix.thailand.dms.prod.R

object ContainerIconProvider {
    /**
     * Codes match exactly and are case-sensitive, so "rf" or "40 " count as unknown and fall
     * through to the defaults. Only the type codes FR, GP, OT, RF and TK and the sizes 20, 40 and
     * 45 are recognised.
     */
    fun getContainerIcon(context: Context, isHC: Boolean, size:String, type:String): Drawable? {
        // Fallbacks: an unknown size keeps the type and uses its 20 icon, and an unknown type uses
        // the 20 GP icon. Example: isHC true, type "RF", size "45" gives
        // ic_container_types_45_rf_hc. Size "10" gives ic_container_types_20_rf_hc, and type "XX"
        // gives ic_container_types_20_gp_hc.
        val resourceId = if(isHC){
            when (type) {
                "FR" -> when (size) {
                    "20" -> R.drawable.ic_container_types_20_fr_hc
                    "40" -> R.drawable.ic_container_types_40_fr_hc
                    "45" -> R.drawable.ic_container_types_45_fr_hc
                    else -> R.drawable.ic_container_types_20_fr_hc
                }
                "GP" -> when (size) {
                    "20" -> R.drawable.ic_container_types_20_gp_hc
                    "40" -> R.drawable.ic_container_types_40_gp_hc
                    "45" -> R.drawable.ic_container_types_45_gp_hc
                    else -> R.drawable.ic_container_types_20_gp_hc
                }
                "OT" -> when (size) {
                    "20" -> R.drawable.ic_container_types_20_ot_hc
                    "40" -> R.drawable.ic_container_types_40_ot_hc
                    "45" -> R.drawable.ic_container_types_45_ot_hc
                    else -> R.drawable.ic_container_types_20_ot_hc
                }
                "RF" -> when (size) {
                    "20" -> R.drawable.ic_container_types_20_rf_hc
                    "40" -> R.drawable.ic_container_types_40_rf_hc
                    "45" -> R.drawable.ic_container_types_45_rf_hc
                    else -> R.drawable.ic_container_types_20_rf_hc
                }
                "TK" -> when (size) {
                    "20" -> R.drawable.ic_container_types_20_tk_hc
                    "40" -> R.drawable.ic_container_types_40_tk_hc
                    "45" -> R.drawable.ic_container_types_45_tk_hc
                    else -> R.drawable.ic_container_types_20_tk_hc
                }
                else -> R.drawable.ic_container_types_20_gp_hc
            }
        }else{
            // This table mirrors the high-cube one above with the non-_hc resources and the same
            // fallbacks. A new type or size must be added to both tables to behave the same
            // whether or not the container is high cube.
            when (type) {
                "FR" -> when (size) {
                    "20" -> R.drawable.ic_container_types_20_fr
                    "40" -> R.drawable.ic_container_types_40_fr
                    "45" -> R.drawable.ic_container_types_45_fr
                    else -> R.drawable.ic_container_types_20_fr
                }
                "GP" -> when (size) {
                    "20" -> R.drawable.ic_container_types_20_gp
                    "40" -> R.drawable.ic_container_types_40_gp
                    "45" -> R.drawable.ic_container_types_45_gp
                    else -> R.drawable.ic_container_types_20_gp
                }
                "OT" -> when (size) {
                    "20" -> R.drawable.ic_container_types_20_ot
                    "40" -> R.drawable.ic_container_types_40_ot
                    "45" -> R.drawable.ic_container_types_45_ot
                    else -> R.drawable.ic_container_types_20_ot
                }
                "RF" -> when (size) {
                    "20" -> R.drawable.ic_container_types_20_rf
                    "40" -> R.drawable.ic_container_types_40_rf
                    "45" -> R.drawable.ic_container_types_45_rf
                    else -> R.drawable.ic_container_types_20_rf
                }
                "TK" -> when (size) {
                    "20" -> R.drawable.ic_container_types_20_tk
                    "40" -> R.drawable.ic_container_types_40_tk
                    "45" -> R.drawable.ic_container_types_45_tk
                    else -> R.drawable.ic_container_types_20_tk
                }
                else -> R.drawable.ic_container_types_20_gp
            }
        }
        // The drawable is resolved against the context, so themed attributes follow that context's
        // theme. The nullable result of getDrawable is passed straight to the caller.
        return ContextCompat.getDrawable(context, resourceId)
    }
}
