package com.brivirel.android.erp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.brivirel.incalib.AbsMainActivityBase;
import com.brivirel.incalib.CurrentBase;
import com.brivirel.incalib.iFunc;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AndroidERPMainActivity extends AbsMainActivityBase<AndroidERPMainActivity.Current, Settings,
        OnFragmentInteractionListener, RootFragment> implements OnFragmentInteractionListener {

    public class Session {
        public int quantity;
        public int lines;
        public int session;
        public void clear() { quantity=0; lines=0; session=0;}
    }

    public enum AppEnum {
        Inventory,
        Orders,
    }

    public class Current extends CurrentBase
    {
        public AppEnum app;
        public Date date;
        public String shelf;
        public int warehouse;
        public DbExtItem item;
        public int quantity;
        public long lastid;
        public DbUser user;
        private Session session = new Session();
        public LicenseData ldata;
        public class LicenseData extends StdLicenseData {
            boolean allowInventory;
            boolean allowOrders;
            public LicenseData(Context cxt)
            {
                super(cxt);
            }
        }
        public Session getSession() {
            return  session;
        }
        public Current(Context cxt)
        {
            super(cxt);
            ldata=new LicenseData(cxt);
        }
    }

    private static final int SETTINGS_REQUEST = 1;
    private static final String DELIMITER="\u0001";
    private static final String INVENTORY="INVENTORY.";
    private static final String ORDERS="ORDERS.";

    //region VARIABLES
    private URL COMM_URL = null;
    RootFragment phf = null;
    private Login invlogin = null;
    private InputShelf invinp = null;
    private InputBarcode invinpqua = null;
    private SessionFragment invses = null;
    private PrevSessionsFragment invprevses;
    private OrdersFragment orders = null;
    private DbDataSource datasrc;
    private int quaDigits=3;
    private static AndroidERPMainActivity sActivity = null;
    private Resources res = null;
    private String[] items = null;
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    //endregion

    @Override
    protected void duringCreate(Bundle savedInstanceState) {
        sActivity = this;
        res=getResources();
        try {
            datasrc = DbDataSource.getInstance(this);
            datasrc.open();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        try {
            PrepareURL();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        CheckLicense();
    }

    //region AbsMainActivityBase
    @Override
    protected RootFragment createRootFragment() {
        return RootFragment.newInstance();
    }

    @Override
    protected void setInterfaceVariables() {
        contentViewID = R.layout.activity_main;
        containerID = R.id.container;
        menuID = R.menu.main;
        iconID = R.drawable.ic_launcher;
    }

    @Override
    public Current createCurrent()
    {
        return new Current(this);
    }

    @Override
    public Settings createSettings()
    {
        return Settings.getInstance(this);
    }
    //endregion

    //region MainActivity
    @Override
    protected void onResume()
    {
        datasrc.open();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        datasrc.close();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            String title = res.getString(R.string.title_activity_settings);
            iFunc.ShowSettings(this, SETTINGS_REQUEST, title, Settings.SETTINGS(), R.xml.pref_inv);
            ret = true;
        }
        else {
            if (id== R.id.importusers || id==R.id.importitems || id == R.id.exporttransactions
            || id == R.id.getLicense) {
                try {
                    new AsyncHTTP(this, COMM_URL, id, current.user).execute();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed()
    {
        boolean callsuper=true;
        if(current.fragment==invlogin)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else if(current.fragment==invinp)
        {
            current.user=null;
            current.date=null;
            current.getSession().clear();
        }
        else if(current.fragment==invinpqua)
        {
            if(invinpqua.isListVisible())
            {
                invinpqua.selectListItem(null);
                callsuper=false;
            }
            else {
                current.shelf = "";
            }
        }
        if(callsuper)
            super.onBackPressed();
    }
    //endregion

    //region Public Access
    @Override
    public void onAppSelection(AppEnum app) {
        current.app=app;
        if(invlogin==null)
            invlogin=Login.newInstance();
        iFunc.ShowFragment(this, invlogin, R.id.container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public static AndroidERPMainActivity getInstance()
    {
        return sActivity;
    }

    @Override
    public void onUserEnter(String user, String pwd){
        current.user=datasrc.getUser(user, pwd);
        if(current.user==null) {
            iFunc.MsgBoxOK(this, res.getString(R.string.error), res.getString(R.string.invalid_credentials), R.drawable.ic_launcher);
        }
        else {
            Calendar c=Calendar.getInstance();
            iFunc.clearTime(c);
            current.date = c.getTime();
            if (current.app == AppEnum.Inventory) {
                current.session.session = datasrc.getNextSession();
                if (invinp == null)
                    invinp = InputShelf.newInstance();
                iFunc.ShowFragment(this, invinp, R.id.container);
            }
            else if(current.app==AppEnum.Orders)
            {
                if(orders==null)
                    orders=OrdersFragment.newInstance();
                iFunc.ShowFragment(this, orders, R.id.container);
            }
        }
    }
    @Override
    public void onShelfEnter(String shelf) {
        current.shelf = shelf;
        if(invinpqua==null)
            invinpqua = InputBarcode.newInstance();
        iFunc.ShowFragment(this, invinpqua, R.id.container);
    }

    public int getQuaDigits()
    {
        return quaDigits;
    }

    public void setQuaDigits(int digits)
    {
        quaDigits=digits;
    }

    @Override
    public void onQuaOrBarcodeEnter(InputBarcode ib, String str)
    {
        int new_quantity=-1;
        int qd=getQuaDigits();
        int slen=str.length();
        boolean first=ib.isFirst();
        if(!first && slen<=qd && current.item!=null)
        {
            try {
                new_quantity = Integer.parseInt(str.trim());
            }
            catch (Exception e) {
            }
        }
        if(first || slen>qd || new_quantity<0) {
            DbExtItem[] items = datasrc.getItems(str, false);
            if (items != null && items.length > 0) {
                if (items.length == 1) {
                    onSelectItem(ib, items[0]);
                } else {
                    ib.selectItem(items);
                }
            }
        }
        else
        {
            if(current.item!=null) {
                current.quantity = new_quantity;
                if (datasrc.updateTransaction(current.lastid, current.quantity)) {
                    Session curs=current.getSession();
                    curs.quantity += current.quantity-1;
                    ib.UpdateQuantity(current.quantity);
                    ib.UpdateSession(current);
                }
                current.item=null;
                current.quantity=0;
                ib.setFirst(true);
                ib.ClearItem();
            }
        }
    }

    @Override
    public void onSelectItem(InputBarcode ib, DbExtItem item)
    {
        if (item != null) {
            current.item = item;
            current.quantity = 1;
        } else {
            current.item = null;
            current.quantity = 0;
        }
        ib.UpdateItem(current.item, current.quantity);
        if(current.item!=null) {
            Session curs=current.getSession();
            DbBarcode barcode = current.item.getBarcode();
            long insid = datasrc.insertTransaction(new Object[]{current.user.getUsername(), curs.session, current.date,
                    current.shelf, current.item.getCode1(),
                    (barcode == null ? "" : barcode.getBarcode()), current.quantity, current.item.getUnit(),
                    current.warehouse});
            if (insid >= 0) {
                current.lastid = insid;
                curs.lines++;
                curs.quantity++;
                ib.UpdateSession(current);
            }
        }
    }

    @Override
    public void onSessionClick(int session_id){
        DbTransaction[] t = datasrc.getTransactions(session_id);
        if (t != null && t.length > 0) {
            if (invses == null)
                invses = SessionFragment.newInstance();
            iFunc.ShowFragment(this, invses, R.id.container);
            invses.set(t);
        }
    }

    @Override
    public boolean deleteTransaction(long tid, int tquantity)
    {
        boolean ret=datasrc.deleteTransaction(tid);
        if(ret) {
            current.session.lines--;
            current.session.quantity -= tquantity;
        }
        return ret;
    }

    @Override
    public void onPrevSessions(){
        DbSession[] t = datasrc.getSessions();
        if(invprevses==null)
            invprevses=PrevSessionsFragment.newInstance();
        iFunc.ShowFragment(this, invprevses, R.id.container);
        invprevses.set(t);
    }

    @Override
    public boolean ExistingPreviousSessions()
    {
        return datasrc.ExistingPreviousSessions(current.session.session)>0;
    }

    @Override
    public void deleteSession(
            final PrevSessionsFragment prevSessionsFragment,
            final View v,
            final int id) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_deletion)
                .setTitle(R.string.attention)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prevSessionsFragment.onDeleteSession(v, datasrc.deleteSession(id));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create()
                .show();
    }
    //endregion

    //region New Stuff
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==SETTINGS_REQUEST) {
            settings.update();
            try {
                PrepareURL();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void PrepareURL() throws MalformedURLException {
        COMM_URL = new URL("http" + (settings.secure ? "s" : "") + "://" + settings.server + "/ishop/android_qry.php");
    }

    @Override
    public void onAsyncHTTPPostExecute(String result, Exception e, int workId) {
        if(e !=null)
        {
            iFunc.MsgBoxOK(this, res.getString(R.string.error), String.format(res.getString(R.string.commfail), e.toString() + " " + e.getMessage()));
        }
        else
        {
            String[] lines=result.split("\n");
            if(lines!=null && lines.length > 0)
            {
                String s=lines[0].trim();
                if(!s.equals("OK")) {
                    iFunc.MsgBoxOK(this, res.getString(R.string.error), s);
                }
                else {
                    if(workId == R.id.importusers) {
                        OnImportUsers(lines);
                    }
                    else if(workId==R.id.importitems) {
                        items=lines;
                        try {
                            new AsyncHTTP(this, COMM_URL, R.id.importbarcodes, current.user).execute();
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                            iFunc.MsgBoxOK(this, res.getString(R.string.error), String.format(res.getString(R.string.commfail), ex.toString() + " " + ex.getMessage()));
                        }
                    }
                    else if(workId==R.id.importbarcodes) {
                        OnImportItemsAndBarcodes(items, lines);
                    }
                    else if(workId == R.id.exporttransactions)
                    {
                        iFunc.MsgBoxOK(this, R.string.inform, R.string.succexptrans);
                    }
                    else if(workId == R.id.getLicense)
                    {
                        OnGetLicense(lines.length >= 2 ? lines[1].trim() : null);
                    }

                }
            }
        }
    }

    private void OnGetLicense(String license) {
        if( license == null || license.length()==0 )
            iFunc.MsgBoxOK(this, R.string.error, R.string.invalidlicense);
        else
        {
            settings.updateLicense(license);
            CheckLicense();
        }
    }

    private void CheckLicense()
    {
        if(settings.license!=null && settings.license.length()>0)
        {
            String[] licdata=iFunc.GetLicenseData(current.ldata.serial, settings.license);
            if (licdata!=null) {
                for (int j = 0; j < 2; j++) {
                    boolean ret = false;
                    for (int i = 0; i < licdata.length; i++) {
                        String licstr = j == 0 ? INVENTORY : ORDERS;
                        if (licdata[i].startsWith(licstr)) {
                            String[] parts = licdata[i].replaceFirst(licstr, "").split("=");
                            if (parts != null && parts.length >= 2) {
                                try {
                                    int version=Integer.parseInt(parts[0].trim());
                                    if (version >= current.ldata.pinfo.versionCode) {
                                        Date date = sdf.parse(parts[1].trim());
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(date);
                                        iFunc.clearTime(cal);
                                        cal.add(Calendar.DATE, 1);
                                        if (Calendar.getInstance().getTimeInMillis() < cal.getTimeInMillis())
                                            ret = true;
                                    }
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                    if (j == 0)
                        current.ldata.allowInventory = ret;
                    else
                        current.ldata.allowOrders=ret;
                }
            }
        }
        if(current.fragment instanceof RootFragment)
            ((RootFragment)current.fragment).checkJobs();
    }

    private void OnImportUsers(String[] lines) {
        int sz=lines.length;
        ArrayList<DbUser> ulist=new ArrayList<>();
        for(int i=1;i<sz;i++)
        {
            String[] fields=lines[i].trim().split(DELIMITER, 3);
            if(fields==null || fields.length==0)
                continue;
            // HAS TO HAVE
            if(fields.length<2)
            {
                iFunc.MsgBoxOK(this, R.string.error, R.string.invalidformat);
                return;
            }
            DbUser u=new DbUser();
            u.setUsername(fields[0]);
            u.setPassword(fields[1]);
            if(fields.length>=3) {
                u.setName(fields[2]);
            }
            ulist.add(u);
        }
        if(datasrc.importUsers(ulist.toArray(new DbUser[ulist.size()]))) {
            iFunc.MsgBoxOK(this, R.string.inform, R.string.succimpusers);
        }
        else {
            iFunc.MsgBoxOK(this, R.string.error, R.string.failimpusers);
        }

    }

    private void OnImportItemsAndBarcodes(String[] items, String[] barcodes) {
        int sz1=items.length;
        int sz2=barcodes.length;
        ArrayList<DbItem> ilist=new ArrayList<>();
        ArrayList<DbBarcode> blist=new ArrayList<>();
        for(int func=0;func<2;func++) {
            int sz=func==0 ? sz1 : sz2;
            int maxf=func==0 ? 4 : 3;
            String[] lines=func==0 ? items : barcodes;
            for (int i = 1; i < sz; i++) {
                String[] fields = lines[i].trim().split(DELIMITER, maxf);
                if (fields == null || fields.length == 0)
                    continue;
                // HAS TO HAVE
                if ((func==0 && fields.length < 1) || (func==1 && fields.length<2)) {
                    iFunc.MsgBoxOK(this, R.string.error, R.string.invalidformat);
                    return;
                }
                if(func==0) {
                    DbItem item = new DbItem();
                    item.setCode1(fields[0]);
                    if (fields.length >= 2) {
                        item.setCode2(fields[1]);
                    }
                    if (fields.length >= 3) {
                        item.setDescription(fields[2]);
                    }
                    if (fields.length >= 4) {
                        item.setUnit(fields[3]);
                    }
                    ilist.add(item);
                }
                else {
                    DbBarcode barcode = new DbBarcode();
                    barcode.setItemcode(fields[0]);
                    barcode.setBarcode(fields[1]);
                    if (fields.length >= 3) {
                        barcode.setDescription(fields[2]);
                    }
                    blist.add(barcode);
                }
            }
        }
        if(datasrc.importItemsAndBarcodes(ilist.toArray(new DbItem[ilist.size()]), blist.toArray(new DbBarcode[blist.size()]))) {
            iFunc.MsgBoxOK(this, R.string.inform, R.string.succimpitems);
        }
        else {
            iFunc.MsgBoxOK(this, R.string.error, R.string.failimpitems);
        }
    }

    @Override
    public String[] getTransactionsForExport()
    {
        return datasrc.getTransactionsForExport(DELIMITER);
    }

    @Override
    public Context getContext()
    {
        return this;
    }
    //endregion
}
