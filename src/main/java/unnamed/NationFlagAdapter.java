/*
 * Lists nations with their flag icons from three parallel arrays whose entries at one index
 * describe one nation: NATION_NAMES gives the row text, FLAG_RES_IDS the drawable and NATION_CODES
 * the three-letter code. The adapter's count comes from NATION_NAMES, and getView reads names and
 * flags by position. loadLocalFlag searches the codes for the device locale's country and loads
 * the flag at the same index. All three arrays hold 110 entries, so any entry added or removed
 * must change the same index in each.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blogspot.renrelio.Utility.IMNationSelectDlg;

import java.util.Locale;

public class NationFlagAdapter extends BaseAdapter{

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    /**
     * Row labels in display order; the adapter's count is this array's length, so FLAG_RES_IDS
     * must be at least as long.
     */
    public static final String[] NATION_NAMES = new String[]
            {"Afghanistan",
            "United Arab Emirates",
            "Israel",
            "Iraq",
            "Ir\u00e2n",
            "India",
            "Indonesia",
            "Oman",
            "Bahrain",
            "South Korea",
            "Cambodia",
            "North Korea",
            "Kuwait",
            "Saudi Arabia",
            "Singapore",
            "Thailand",
            "Taiwan",
            "China",
            "Turkey",
            "Japan",
            "Nepal",
            "Pakistan",
            "Philippines",
            "Brunei",
            "Vi\u00eat Nam",
            "Hong Kong",
            "Malaysia",
            "Samoa",
            "Laos",
            "Lebanon",
            "Australia",
            "New Zealand",
            "Papua New Guinea",
            "Palau",
            "Fiji",
            "Algeria",
            "Paraguay",
            "Ethiopia",
            "Ghana",
            "Cameroon",
            "Kenya",
            "Cameroon",
            "Tanzania",
            "Central African Republic",
            "Tunisia",
            "Nigeria",
            "South Africa",
            "Morocco",
            "Macau",
            "Russia",
            "USA",
            "Canada",
            "Cuba",
            "Costa Rica",
            "Jamaica",
            "Panam\u00e1",
            "The Bahamas",
            "M\u00e9xico",
            "Argentina",
            "Uruguay",
            "Ecuador",
            "Colombia",
            "Chile",
            "Tajikistan",
            "Brazil",
            "Venezuela",
            "Per\u00fa",
            "Norway",
            "Ireland",
            "England",
            "Italy",
            "Latvia",
            "France",
            "Greece",
            "Croatia",
            "Swiss",
            "Sweden",
            "Spain", 
            "Slovenia",
            "The Czech Republic",
            "Denmark",
            "Germany",
            "Denmark",
            "Vatican City",
            "Hungary",
            "Finland",
            "Romania",
            "Bulgaria",
            "Chad",
            "Poland",
            "Indonesia",
            "Liechtenstein",
            "Luxembourg",
            "Mali",
            "UN", 
            "EU",
            "Micronesia",
            "South Sudan",
            "Palestine",
            "Mongolia",
            "Netherlands",
            "Syria",
            "Sri Lanka",
            "East Timor",
            "Slovakia",
            "Bosnia and Herzegovina",
            "Yemen",
            "Portugal",
            "Faroe Islands",
            "Jersey"};

    /**
     * Three-letter codes aligned with NATION_NAMES and matched exactly against
     * Locale.getISO3Country in loadLocalFlag. Some codes appear twice, for example "IDN" at
     * positions 6 and 90. The search stops at the first hit, so such a code always resolves to the
     * earlier position.
     */
    public static final String[] NATION_CODES = new String[]
            {"AFG",
            "ARE",
            "ISR",
            "IRQ",
            "IRN",
            "IND",
            "IDN",
            "OMN",
            "BHR",
            "KOR",
            "KHM",
            "PRK",
            "KWT",
            "SAU",
            "SGP",
            "THA",
            "TWN",
            "CHN",
            "TUR",
            "JPN",
            "NPL",
            "PAK",
            "PHL",
            "BRN",
            "VNM",
            "HKG",
            "MYS",
            "WSM",
            "LAO",
            "LBN",
            "AUS",
            "NZL",
            "PNG",
            "PLW",
            "FJI",
            "DZA",
            "PRY",
            "ETH",
            "GHA",
            "CMR",
            "KEN",
            "CMR",
            "TZA",
            "CAF",
            "TUN",
            "NGA",
            "ZAF",
            "MAR",
            "MAC",
            "RUS",
            "USA",
            "CAN",
            "CUB",
            "CRI",
            "JAM",
            "PAN",
            "BHS",
            "MEX",
            "ARG",
            "URY",
            "ECU",
            "COL",
            "CHL",
            "TJK",
            "BRA",
            "VEN",
            "PER",
            "NOR",
            "IRL",
            "GBR",
            "ITA",
            "LVA",
            "FRA",
            "GRC",
            "HRV",
            "CHE",
            "SWE",
            "ESP", 
            "SVN",
            "CZE",
            "DNK",
            "DEU",
            "DNK",
            "VAT",
            "HUN",
            "FIN",
            "ROU",
            "BGR",
            "TCD",
            "POL",
            "IDN", 
            "LIE",
            "LUX",
            "MLI",
            "",        
            "",
            "FSM",
            "SSD",
            "PSE", 
            "MNG", 
            "NLD", 
            "SYR",
            "LKA",
            "TLS",
            "SVK",
            "BIH",
            "YEM",
            "PRT",
            "FRO",
            ""};

    /**
     * Drawable ids in the same order as NATION_NAMES; getView and loadLocalFlag both index this
     * array by positions taken from the other arrays.
     */
    public static int[] FLAG_RES_IDS = new int[] {
        R.drawable.da187001s,
        R.drawable.da187002s,
        R.drawable.da187003s,
        R.drawable.da187004s,
        R.drawable.da187005s,
        R.drawable.da187006s,
        R.drawable.da187007s,
        R.drawable.da187008s,
        R.drawable.da187009s,
        R.drawable.da187010s,
        R.drawable.da187011s,
        R.drawable.da187012s,
        R.drawable.da187013s,
        R.drawable.da187014s,
        R.drawable.da187015s,
        R.drawable.da187016s,
        R.drawable.da187017s,
        R.drawable.da187018s,
        R.drawable.da187019s,
        R.drawable.da187020s,
        R.drawable.da187021s,
        R.drawable.da187022s,
        R.drawable.da187023s,
        R.drawable.da187024s,
        R.drawable.da187025s,
        R.drawable.da187026s,
        R.drawable.da187027s,
        R.drawable.da187028s,
        R.drawable.da187029s,
        R.drawable.da187030s,
        R.drawable.da187031s,
        R.drawable.da187032s,
        R.drawable.da187033s,
        R.drawable.da187034s,
        R.drawable.da187035s,
        R.drawable.da187036s,
        R.drawable.da187037s,
        R.drawable.da187038s,
        R.drawable.da187039s,
        R.drawable.da187040s,
        R.drawable.da187041s,
        R.drawable.da187042s,
        R.drawable.da187043s,
        R.drawable.da187044s,
        R.drawable.da187045s,
        R.drawable.da187046s,
        R.drawable.da187047s,
        R.drawable.da187048s,
        R.drawable.da187049s,
        R.drawable.da187050s,
        R.drawable.da187051s,
        R.drawable.da187052s,
        R.drawable.da187053s,
        R.drawable.da187054s,
        R.drawable.da187055s,
        R.drawable.da187056s,
        R.drawable.da187057s,
        R.drawable.da187058s,
        R.drawable.da187059s,
        R.drawable.da187060s,
        R.drawable.da187061s,
        R.drawable.da187062s,
        R.drawable.da187063s,
        R.drawable.da187064s,
        R.drawable.da187065s,
        R.drawable.da187066s,
        R.drawable.da187067s,
        R.drawable.da187068s,
        R.drawable.da187069s,
        R.drawable.da187070s,
        R.drawable.da187071s,
        R.drawable.da187072s,
        R.drawable.da187073s,
        R.drawable.da187074s,
        R.drawable.da187075s,
        R.drawable.da187076s,
        R.drawable.da187077s,
        R.drawable.da187078s,
        R.drawable.da187079s,
        R.drawable.da187080s,
        R.drawable.da187081s,
        R.drawable.da187082s,
        R.drawable.da187083s,
        R.drawable.da187084s,
        R.drawable.da187085s,
        R.drawable.da187086s,
        R.drawable.da187087s,
        R.drawable.da187088s,
        R.drawable.da187089s,
        R.drawable.da187090s,
        R.drawable.da187091s,
        R.drawable.da187092s,
        R.drawable.da187093s,
        R.drawable.da187094s,
        R.drawable.da187095s,
        R.drawable.da187096s,
        R.drawable.da187097s,
        R.drawable.da187098s,
        R.drawable.da187099s,
        R.drawable.da187100s,
        R.drawable.da187101s,
        R.drawable.da187102s,
        R.drawable.da187103s,
        R.drawable.da187104s,
        R.drawable.da187105s,
        R.drawable.da187106s,
        R.drawable.da187107s,
        R.drawable.da187108s,
        R.drawable.da187109s,
        R.drawable.da187110s};
    
    /**
     * Keeps only an inflater; the Context itself is not stored.
     */
    public NationFlagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches a row's two child views on the row via setTag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView nameView;
        ImageView flagView;
    }
    
    /**
     * Walks NATION_CODES in order, keeping position in step so it can index FLAG_RES_IDS. For a
     * locale whose ISO3 country is "JPN", the loop stops at position 19 and loads
     * FLAG_RES_IDS[19].
     */
    public static Bitmap loadLocalFlag(Context context) {
        Bitmap flag = null;
        // The default locale is read on each call, so a locale change takes effect the next time
        // this runs.
        String localeCode = Locale.getDefault().getISO3Country();
        int position = 0;
        boolean hasMatchedCode = false;
        for (String code : NATION_CODES) {
            if (code.equals(localeCode)) {
                flag = IMNationSelectDlg.loadBitmap(context, FLAG_RES_IDS[position]);
                hasMatchedCode = true;
                break;
            }
            // Incremented only after a miss, so on a hit position is the index of the matching
            // code.
            position++;
        }
        
        // If no code matched, return the flag at index 95 (EU)
        if (hasMatchedCode == false) {
            // Tied to position 95, so inserting or removing an entry before it in the arrays would
            // move this fallback to another entry's flag.
            flag = IMNationSelectDlg.loadBitmap(context, FLAG_RES_IDS[95]);
        }

        return flag;
    }
    
    @Override
    public int getCount() {
        // One row per name, 110 in all.
        return NATION_NAMES.length;
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, so callers map an item back to the
        // arrays by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the arrays keep their order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new row is inflated and given
        // a holder; otherwise the holder stored on the recycled row is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nation_flag_list_row,null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.nation_flag_text);
            holder.flagView = (ImageView) convertView.findViewById(R.id.nation_flag_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both views are set on every call, since a recycled row still shows the name and flag of
        // the position it held before.
        holder.nameView.setText(NATION_NAMES[position]);
        holder.flagView.setImageResource(FLAG_RES_IDS[position]);
        
        return convertView;
    }

}
