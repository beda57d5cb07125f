/*
 * A dialog fragment that lets the user either pick a stored profile of one profile type or save
 * the current profile text under a new or existing name. Local profiles are parsed from default
 * SharedPreferences into LocalProfiles, and service profiles are parsed from the string returned
 * to onActivityResult into RemoteProfiles. loadProfiles merges both through a name filter into
 * profiles and the parallel display list names, which backs the ListView adapter. Buttons and
 * check boxes edit profiles in place, write the list back to preferences and queue service
 * requests through toStackValue, which forwards them to the hosting activity. OK either stores
 * StringRecept into the checked profile or returns the chosen profile to the activity.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The fragment is its own positive-button listener, so onClick(DialogInterface, int) below runs
 * when OK is pressed. Cancel has no listener and only closes the dialog.
 */
public class CustomListProfile extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Root of the inflated layout. Every findViewById in onCreateDialog goes through it, so it
     * must be assigned before the view fields are resolved.
     */
    private View form = null;
    String myTag;
    /**
     * Read from the intent extra PrEdit, default 0. The button and check-box handlers treat any
     * nonzero value as save mode. loadProfiles and the OK handler test for exactly 1.
     */
    int PrEdit;                 // 0 - Выбор профиля 1- Сохранение профиля
    /**
     * Used as the suffix of the count key "CountProfile"+PrProfile and as the prefix of each entry
     * key. It is also the first field of every request string passed to toStackValue.
     */
    String PrProfile;           // Текущий тип профиля
    EditText editText;          // Ввод данных
    ListView listView;          // Список профилей
    Button buttonAdd;           // Кнопка Найти/добавить
    Button buttonDelete;        // Кнопка удалить
    Button buttonReName;        // кнока переименовать
    CheckBox checkBoxLocal;     // Флаг локального сохранения
    CheckBox checkBoxCommon;    // Флаг публикации на сервисе
    CheckBox checkBoxServer;    // Флаг записи на сервис
    public String NameParam;    // Заголовок диалога
    double ValueMax=0,ValueMin=0;  // Значение ограничений
    double ValueAdd,ValueDivide;   // Значение поправки
    /**
     * In save mode this is the profile text passed in by the activity, and OK copies it into the
     * checked profile's Value. In select mode OK overwrites it with "name;value" of the chosen
     * profile.
     */
    String StringRecept="";        // Выходная строка

    /**
     * Profiles parsed from preferences by loadRecept, which clears and refills this list. Each
     * entry has Owner 1, ID 0 and CountLoad 0. It is static, so it is shared by every instance of
     * this dialog.
     */
    static public ArrayList<profile> LocalProfiles=new ArrayList<profile>();
    /**
     * Service profiles parsed by onActivityResult. onCreateDialog clears this list so results from
     * an earlier dialog do not show, because the list is static.
     */
    static public ArrayList<profile> RemoteProfiles=new ArrayList<profile>();
    /**
     * The filtered working list shown in the dialog. Index i here must describe row i of names and
     * of the ListView, because checked positions index both lists. Every edit path adds, removes
     * or sets both lists together.
     */
    static public ArrayList<profile> profiles =new ArrayList< profile>(); // Массив данных
    /**
     * Preselected row from the intent extra NumProfile. The row is clicked programmatically only
     * if it lies inside profiles after loading.
     */
    public int numRecept;          // Текущий выбранный профиль в списке профилей
    ArrayAdapter<String> adapter;
    /**
     * Display labels built by GetNameProfile. This is the adapter's backing list, so each change
     * must be followed by notifyDataSetChanged.
     */
    public ArrayList<String> names =new ArrayList<String>();
    SharedPreferences sp;
    public SharedPreferences.Editor ed;

    /**
     * Plain record for one profile. Value holds the serialized settings, each field ending with
     * ';' after parsing in this class.
     */
    public static class profile {
        public String Name;
        public String Value;
        public int Local;
        public int Common;
        public int CountLoad;
        public int Owner;
        public int ID;

        public profile (String prName, String prValue,int prLocal, int prCommon, int prCountLoad, int prOwner, int prID){
            Name=prName;
            Value=prValue;
            Local=prLocal;      // Cохранено локально 0-нет 1-да
            Common=prCommon;    // Открытый доступ на сервер 0-нет 1-да
            CountLoad=prCountLoad;// Число загрузок
            Owner=prOwner;      // 1 - Собственник 0 - не собственник
            ID=prID;  // 0- если профиль локальный, иначе код сервера
        }
    }

    // =======================================================================================================
    // Функция ограничений
    public void ControlValue(){
    }
    // =======================================================================================================
    public double MyValue(String str){
        // Commas are turned into dots before Double.valueOf, so "12,5" and "12.5" both give 12.5.
        // Text that still does not parse yields 0.0 instead of an exception.
        try {
            double RT=0.0;
            // сначала пробуем стандартизованное число точка как разделитель
            try {
                RT = Double.valueOf(str.replace(",", "."));
            } catch (Exception g){
                // Если нет пробуем запятую как разделитель
                try {
                    RT = Double.valueOf(str.replace(".", ","));
                } catch (Exception h) {
                    g.printStackTrace();
                }
            }
                return RT;
        } catch (Exception g){
            g.printStackTrace();
            return 0.0;
        }
    }
    // =======================================================================================================
    public interface OnLinkItemSelectedListener {
        void onItemSelected(String item);
    }
    // =======================================================================================================
    // Процедура вставки типа данных в кагалог
    // =======================================================================================================
    public void toStackValue(int prDataType, int prIndex, int prLocaltion, int prID, int prCountLoad, String prValue){
        // Chooses the host by checking whether the upper-cased toString() of the activity contains
        // a known class name. The matching activity's own toStackValue receives the arguments
        // unchanged. DistillationActivFrac upper-cases to DISTILLATIONACTIVFRAC, so it does not
        // also match DISTILLATIONACTIVITY. A host matching none of the names makes the call do
        // nothing.
        String prActiv=getActivity().toString().toUpperCase(Locale.ROOT);
        if (prActiv.contains("DISTILLATIONACTIVITY"))   ((DistillationActivity)  getActivity()).toStackValue(prDataType, prIndex,prLocaltion, prID, prCountLoad, prValue);
        if (prActiv.contains("RECTIFICATIONACTIVITY"))  ((RectificationActivity)  getActivity()).toStackValue(prDataType, prIndex,prLocaltion, prID, prCountLoad, prValue);
        if (prActiv.contains("DISTILLATIONACTIVFRAC"))  ((DistillationActivFrac) getActivity()).toStackValue(prDataType, prIndex,prLocaltion, prID, prCountLoad, prValue);
        if (prActiv.contains("NBKACTIVITY")) ((NBKActivity) getActivity()).toStackValue(prDataType, prIndex,prLocaltion, prID, prCountLoad, prValue);
        if (prActiv.contains("HLDACTIVITY")) ((HLDActivity) getActivity()).toStackValue(prDataType, prIndex,prLocaltion, prID, prCountLoad, prValue);
        if (prActiv.contains("BEERACTIVITY")) ((BeerActivity) getActivity()).toStackValue(prDataType, prIndex,prLocaltion, prID, prCountLoad, prValue);
        if (prActiv.contains("POWERTERMACTIVITY")) ((PowerTermActivity) getActivity()).toStackValue(prDataType, prIndex,prLocaltion, prID, prCountLoad, prValue);
    }
    // ==========================================================================
    public String GetNameProfile(profile prProfile){
        // Builds the list label from the name plus flag markers. Example: Name "Mash", Local 1,
        // Owner 1, Common 1 gives "Mash/" + TextServer + "/" + TextCommon. Another owner's shared
        // profile with CountLoad 7 gives "Mash/" + TextCommon + "(7)".
        String nameProf=prProfile.Name;

        if (prProfile.Local==1 && prProfile.Owner==1 )
            nameProf=nameProf + "/" + getString(R.string.TextServer);
        if (prProfile.Common==1) {
            nameProf=nameProf + "/" + getString(R.string.TextCommon);
            if (prProfile.Owner==0)
                nameProf = nameProf + "("+prProfile.CountLoad+")";
        }
        // A Value shorter than 4 characters gets the textEmpty marker. A newly added profile has
        // Value "", so it is marked until OK stores data into it.
        if (prProfile.Value.length()<4)
            nameProf =nameProf + getString(R.string.textEmpty) ;

        return nameProf;
    }

    // ==========================================================================
    public String MyFormat(Double value){
        try {
            // Uses one decimal when |ValueDivide| is above 1.0, otherwise none. With ValueDivide
            // 10, 3.14 gives "3.1"; with its default 0 it gives "3". String.format uses the
            // default locale, so the separator may be a comma.
            final String s=(Math.abs(ValueDivide)>1.0)?"%.1f":"%.0f";
            return String.format(s,value);
        }catch (Exception g){
            g.printStackTrace();
            return "0";
        }
    }
    // ==========================================================================================================================
    // Обработка ответа от главной активности
    // ==========================================================================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves RemoteProfiles and the list untouched.
        if(resultCode != Activity.RESULT_OK)
        {
            return;
        }
        try {
            // The reply in extra "Profile" is split on "~~~", and element 0 is skipped. A reply
            // with no separator returns at once without clearing RemoteProfiles.
            String profile = data.getStringExtra("Profile");
            String [] s=profile.split("~~~");
            if (s.length==1) return;
            RemoteProfiles.clear();
            // Owner starts at 1. An element equal to "1" switches it to 0 for every record after
            // it, so records before that marker count as owned.
            int prOwner=1;

            for (int i = 1; i < s.length; i++) {
                try {
                    if (s[i].equals("1")) prOwner=0;
                    // Only elements longer than 10 characters are parsed as records. Shorter ones,
                    // including the "1" marker, add nothing.
                    if (s[i].length()>10){
                        // Record layout is "ID~~count~~name~local~common;field;field". For
                        // "42~~5~~Mash~1~1;a;b" this split gives ["42","5","Mash~1~1;a;b"], so ID
                        // is 42 and CountLoad is 5.
                        String [] stt=s[i].split("~~");
                        int idProfile=Integer.parseInt(stt[0]);  // Для локальных профилей если нуль то локальный, иначе код сервиса
                        int CountLoad=Integer.parseInt(stt[1]);  // Число загрузок профиля
                        String nn = stt[2];
                        // The "~0~0" padding makes missing flags read as 0: "Mash" becomes
                        // ["Mash","0","0"]. In the example, stt[2] is "1;a;b", so only its first
                        // character is taken as the common flag.
                        stt =(nn + "~0~0").split("~");
                        String prName=stt[0];
                        String prLocal=stt[1];
                        String prCommon=stt[2].substring(0,1);
                        // Value is every ';' field after the first, re-joined with a trailing ';'.
                        // The example yields "a;b;".
                        stt = s[i].split(";");
                        String prValue="";
                        for (int j = 1; j < stt.length; j++){
                            prValue=prValue+stt[j]+";";
                        }
                        RemoteProfiles.add(new profile(prName,prValue,Integer.parseInt(prLocal),Integer.parseInt(prCommon),CountLoad,prOwner,idProfile));
                    }
                } catch (Exception g){
                    g.printStackTrace();
                }
            }
            // Rebuilds the list with the current filter text. The text is cleaned as in the click
            // handlers: ';' becomes ':' and '~' becomes a space, because both are delimiters in
            // stored and sent strings.
            loadProfiles(editText.getText().toString().trim().replace(";", ":").trim().replace("~", " ").trim());
        } catch (Exception g){
            g.printStackTrace();
        }
    }
    // ==========================================================================================================================
    // Создание диалогового окна
    // ==========================================================================================================================
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        android.widget.RelativeLayout layout = (android.widget.RelativeLayout) inflater.inflate(R.layout.input_list, null, false);

        // Масштабирование виджетов по коэфф внутри цикла
        final int fontProc = getActivity().getIntent().getIntExtra("fontProc", 100);                 // коэфф масштабра шрифтов
        final int wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);               // Исходная ширина
        final int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);                   // Отмасштабированная ширина
            // Each direct child is cast to TextView, which also covers buttons, edit fields and
            // check boxes. A child of another type throws ClassCastException, which is caught, and
            // that child keeps its size.
            for (int i=0;i<layout.getChildCount();i++){
            try {
                android.widget.TextView tv=(android.widget.TextView) layout.getChildAt(i);
                android.widget.RelativeLayout.LayoutParams mArg = (android.widget.RelativeLayout.LayoutParams) tv.getLayoutParams();
                // Only positive margins and sizes are scaled by wPixels/wOriginal in integer
                // arithmetic, so match_parent and wrap_content, which are negative, stay intact.
                // Example: width 200 with 1080/720 becomes 300. With the default extras of 100 the
                // ratio is 1.
                if (mArg.leftMargin>0)
                     mArg.leftMargin=mArg.leftMargin*wPixels/wOriginal;
                if (mArg.topMargin>0)
                     mArg.topMargin=mArg.topMargin*wPixels/wOriginal;
                if (mArg.width>0)                    // Коэффициент
                     mArg.width=mArg.width*wPixels/wOriginal;
                    if (mArg.height>0)
                         mArg.height=mArg.height*wPixels/wOriginal;
                  if (tv.getTextSize()>0)
                          tv.setTextSize(0,(int) ((double) tv.getTextSize()*wPixels*fontProc/(wOriginal*100)));
            }
            catch (Exception g){g.printStackTrace();}
        }


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        form = layout;

        // An exception in this block is only printed. The dialog is still built, but the fields
        // set here may stay null.
        try {
            // считываем переменные из настроечных файлов
            sp= PreferenceManager.getDefaultSharedPreferences(getActivity());
            // формируем тэг фрагмента
            this.myTag=this.getTag()+";0;0;0;0;0;0;0";

            PrProfile = getActivity().getIntent().getStringExtra("PrProfile");   // Имя типа профиля
            PrEdit=getActivity().getIntent().getIntExtra("PrEdit",0);            // 0 - Выбор профиля из списка 1- Сохранение профиля
            numRecept = getActivity().getIntent().getIntExtra("NumProfile", 0);  // Выбранный в главной активити рецепт
            StringRecept=getActivity().getIntent().getStringExtra("StringRecept"); // Выбранный профили

            editText =(EditText) form.findViewById(R.id.editText);

            checkBoxLocal =(CheckBox) form.findViewById(R.id.checkBoxLocal);
            checkBoxServer =(CheckBox) form.findViewById(R.id.checkBoxServer);
            checkBoxCommon =(CheckBox) form.findViewById(R.id.checkBoxCommon);
            // Only select mode restores the three filter boxes from preferences. Save mode keeps
            // the layout's initial states until a row is clicked.
            if (PrEdit==0) {
                // выбор профиля
                checkBoxLocal.setChecked(sp.getBoolean("checkBoxLocal",true));
                checkBoxCommon.setChecked(sp.getBoolean("checkBoxCommon",false));
                checkBoxServer.setChecked(sp.getBoolean("checkBoxServer",false));
            }


            listView =(ListView) form.findViewById(R.id.listRecept);
            adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_single_choice,names);
            listView.setAdapter(adapter);
            // In save mode a row click copies the name into the edit field and mirrors the flags.
            // Local 0 checks checkBoxLocal, any other value checks checkBoxServer, so those two
            // boxes act as a pair. In select mode a click only checks the row.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                    if (profiles.size()>position && PrEdit!=0){
                        editText.setText(profiles.get(position).Name);
                        if (profiles.get(position).Local==0) {
                            checkBoxLocal.setChecked(true);
                            checkBoxServer.setChecked(false);
                        } else {
                            checkBoxLocal.setChecked(false);
                            checkBoxServer.setChecked(true);
                        }
                        if (profiles.get(position).Common==0)
                            checkBoxCommon.setChecked(false);
                        else
                            checkBoxCommon.setChecked(true);
                    }
                }
            });

            buttonAdd =(Button) form.findViewById(R.id.buttonAdd);
            buttonDelete = (Button) form.findViewById(R.id.buttonDelete);
            buttonReName = (Button) form.findViewById(R.id.buttonReName);

            // Определение режима работы
            NameParam=getString(R.string.textSaveProfil);
            if (PrEdit==0) {
                NameParam=getString(R.string.textSelectProfil);
                buttonAdd.setText(R.string.textFindKey);
                    // When a service filter is on at opening, a type 0 request is queued at once.
                    // Its text is PrProfile followed by ",1" or ",0" for server, then for common.
                    if (checkBoxServer.isChecked() || checkBoxCommon.isChecked()) {
                        toStackValue(0, 0, 1001, 0, 3, PrProfile + "," + ((checkBoxServer.isChecked()) ? 1 : 0) + "," + ((checkBoxCommon.isChecked()) ? 1 : 0));
                    }
                buttonDelete.setEnabled(false);
                buttonReName.setEnabled(false);

            }
            // Single choice mode is what makes getCheckedItemPosition return a row. Otherwise it
            // returns INVALID_POSITION (-1), and the n >= 0 guards in delete, rename, flags and OK
            // would skip every action.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Список локальных рецептов
            loadRecept();
            // Список удаленных профилей
            RemoteProfiles.clear();
            // LocalProfiles is filled first, then the stale remote list is cleared, then the list
            // is built. An empty filter matches every name, because any string contains "".
            loadProfiles("");

            // Clicking the preselected row checks it and, in save mode, fills in its name and
            // flags. getView creates a throwaway view just for this call.
            if (numRecept>=0 && numRecept<profiles.size())
                    listView.performItemClick(
                    listView.getAdapter().getView(numRecept, null, null),
                    numRecept,
                    listView.getAdapter().getItemId(numRecept));

        } catch (Exception g){g.printStackTrace();}

        // One listener serves the three buttons and three check boxes, dispatching on view id.
        // Every path that uses break ends in ControlValue.
        View.OnClickListener listener = new View.OnClickListener() {
            // Событие нажатия на кнопку
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.buttonAdd:
                        String newName=editText.getText().toString().trim().replace(";", ":").replace("~", " ").trim();
                        if (PrEdit!=0) {
                            // Проверка нет ли уже такого имени
                            if (newName.length() < 5) {
                                Toast.makeText(getActivity(), getString(R.string.textWarn4sym), Toast.LENGTH_LONG).show();
                                break;
                            }
                            // The duplicate check is exact and case-sensitive against the current
                            // list. In mode 1 that list holds all local profiles unfiltered. The
                            // return here skips the trailing ControlValue call.
                            for (int i=0;i<profiles.size();i++){
                                if (profiles.get(i).Name.equals(newName)) {
                                    Toast.makeText(getActivity(), getString(R.string.textDublicateName)+": "+newName, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            // Добавление профиля в список
                            profiles.add(new profile(newName,"",0,0,0,1,0));
                            names.add(GetNameProfile(profiles.get(profiles.size()-1)));
                            editText.setText("");
                            adapter.notifyDataSetChanged();
                            // непосредственное сохранение происходи в интерфейсном методе ОК
                        } else{
                            // In select mode this button searches: loadProfiles keeps names
                            // containing the text, case-sensitive.
                            loadProfiles(newName);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.buttonDelete:
                        // Removes the same index from both lists. Nothing is written to
                        // preferences here, so the deletion persists only when a later
                        // saveLocalProfiles runs.
                        int n=listView.getCheckedItemPosition();
                        if (profiles.size()>n && n>=0 ){
                            names.remove(n);
                            profiles.remove(n);
                            adapter.notifyDataSetChanged();
                            // непосредственное сохранение происходи в интерфейсном методе ОК
                        }
                        break;
                    case R.id.buttonReName:
                        String newName1=editText.getText().toString().trim().replace(";", ":").replace("~", " ").trim();
                        if (newName1.length() < 5) {
                            Toast.makeText(getActivity(), getString(R.string.textWarn4sym), Toast.LENGTH_LONG).show();
                            break;
                        }
                        n=listView.getCheckedItemPosition();
                        if (profiles.size()>n && n>=0 ){
                            String oldName=profiles.get(n).Name;
                            // The rename is applied in memory and to the label, then the whole
                            // list is written to preferences. No duplicate check is made here.
                            profiles.get(n).Name=newName1;
                            names.set(n, GetNameProfile(profiles.get(n)));
                            adapter.notifyDataSetChanged();

                            // изменяем в профилях
                            // Профили сохраненные локально
                            saveLocalProfiles();
                            // Если есть на сервисе, то пробуем изменить
                            if (profiles.get(n).Local!=0 || profiles.get(n).Local!=0) {
                                // Request layout is PrProfile~oldName~local~common~newName, e.g.
                                // "X~Mash~1~0~Wort" with PrProfile "X". It is queued as type 3
                                // only when Local is nonzero.
                                String strReName = PrProfile + '~' + oldName + '~' + profiles.get(n).Local + '~' + profiles.get(n).Common + '~' + newName1;
                                // отправляем запрос на переименование
                                toStackValue(3, 0, 1001, 0, 3, strReName);
                            }
                        }
                        break;
                    case R.id.checkBoxCommon:
                    case R.id.checkBoxLocal:
                    case R.id.checkBoxServer:
                        // In save mode the boxes edit the checked profile's flags. In select mode
                        // they act as list filters (else branch below).
                        if (PrEdit!=0) {
                            n = listView.getCheckedItemPosition();
                            if (profiles.size() > n && n >= 0) {
                                int oldLocal = profiles.get(n).Local;
                                int oldCommon = profiles.get(n).Common;
                                // Checking Local sets Local 0 and clears Common, and unchecking it
                                // sets Local 1; checkBoxServer works the other way round. Example:
                                // a profile with Local 1 and Common 1 becomes Local 0 and Common 0
                                // when Local is checked.
                                if (view.getId()==R.id.checkBoxLocal) {
                                    if (checkBoxLocal.isChecked()) {
                                        profiles.get(n).Local = 0;
                                        checkBoxCommon.setChecked(false);
                                    } else {
                                        profiles.get(n).Local = 1;
                                    }
                                } else {
                                    if (checkBoxServer.isChecked()) {
                                        profiles.get(n).Local = 1;
                                    } else {
                                        profiles.get(n).Local = 0;
                                        checkBoxCommon.setChecked(false);
                                    }
                                }
                                // Common is read after the possible clearing above, so Common can
                                // only stay 1 while Local is 1.
                                if (checkBoxCommon.isChecked())
                                    profiles.get(n).Common = 1;
                                else
                                    profiles.get(n).Common = 0;
                                // Each click toggles only its own box, so the boxes are re-synced
                                // from the profile. This leaves exactly one of local or server
                                // checked.
                                if (profiles.get(n).Local==0) {
                                        checkBoxLocal.setChecked(true);
                                        checkBoxServer.setChecked(false);
                                    } else {
                                        checkBoxLocal.setChecked(false);
                                        checkBoxServer.setChecked(true);
                                }
                                if (profiles.get(n).Common==0)
                                        checkBoxCommon.setChecked(false);
                                else
                                        checkBoxCommon.setChecked(true);
                                names.set(n, GetNameProfile(profiles.get(n)));
                                adapter.notifyDataSetChanged();
                                // на сервис отсылаем только если в поле Value что-то есть
                                if (profiles.get(n).Value.length()>4) {
                                    String strReName = PrProfile + '~' + profiles.get(n).Name.trim() + '~' + profiles.get(n).Local + '~' + profiles.get(n).Common + ';' + profiles.get(n).Value;
                                    // отправляем запрос на изменение
                                    if (oldLocal==1 && profiles.get(n).Local ==0 ) {
                                        saveLocalProfiles();
                                        toStackValue(2, 0, 1001, 0, 3, strReName);
                                    } else {
                                       if (oldCommon!=profiles.get(n).Common || oldLocal!=profiles.get(n).Local ) {
                                            saveLocalProfiles();
                                            toStackValue(1, 0, 1001, 0, 3, strReName);
                                        }
                                    }
                                }
                            }
                        } else {
                            // режим выбора профиля
                            ed=sp.edit();
                            ed.putBoolean("checkBoxLocal",checkBoxLocal.isChecked());
                            ed.putBoolean("checkBoxServer",checkBoxServer.isChecked());
                            ed.putBoolean("checkBoxCommon",checkBoxCommon.isChecked());
                            ed.commit();
                            newName=editText.getText().toString().trim().replace(";", ":").replace("~", " ").trim();
                            loadProfiles(newName);

                            // вносим изменения
                            if (checkBoxServer.isChecked() || checkBoxCommon.isChecked())
                                toStackValue(0, 0, 1001, 0, 3, PrProfile + "," + ((checkBoxServer.isChecked()) ? 1 : 0) + "," + ((checkBoxCommon.isChecked()) ? 1 : 0));


                        }
                        break;
                }
                ControlValue();
            }
        };
        buttonAdd.setOnClickListener(listener);
        buttonDelete.setOnClickListener(listener);
        buttonReName.setOnClickListener(listener);
        checkBoxLocal.setOnClickListener(listener);
        checkBoxServer.setOnClickListener(listener);
        checkBoxCommon.setOnClickListener(listener);
        // обработчик нажатия кнопки Enter
        TextView.OnEditorActionListener oe=new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ControlValue();
                return true;
            }
        };
        // The title comes from NameParam, which depends on the mode chosen above.
        return builder
                .setTitle(NameParam)
                .setView(form)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    // ==========================================================================================================================
    // Загрузка локальных профилей
    // ==========================================================================================================================
    public void loadRecept( ) {

        // Reads the count from "CountProfile"+PrProfile, then each entry under PrProfile plus a
        // two-digit index, e.g. "X00", "X01" for PrProfile "X". Entries use saveLocalProfiles'
        // format "name~local~common;value".
        String myRecept = getString(R.string.textProfileNotSelect);
        LocalProfiles.clear();
        try {
            int n=sp.getInt("CountProfile"+PrProfile,0);
            for (int i=0;i<n;i++){
                String numStr=PrProfile+String.format("%02d",i);
                // A missing key yields "0", which parses as a profile named "0" with both flags 0.
                myRecept=sp.getString(numStr,"0");
                myRecept=""+myRecept;
                String [] s=myRecept.split(";");
                // Same "~0~0" padding as in onActivityResult, so an entry holding only a name gets
                // flags 0 and 0.
                String [] stt =(s[0]+"~0~0").split("~");
                String prName=stt[0];
                String prLocal=stt[1];
                String prCommon=stt[2];
                myRecept="";
                for (int j = 1; j < s.length; j++){
                    myRecept=myRecept+s[j]+";";
                }
                LocalProfiles.add(new profile(prName,myRecept,Integer.parseInt(prLocal),Integer.parseInt(prCommon),0,1,0));
            }
        } catch (Exception g){g.printStackTrace();}
    }
    // ==========================================================================================================================
    // Функция заполнгения списка профилей по фильтру
    // ==========================================================================================================================
    public void loadProfiles(String Filter ){
        // Rebuilds both lists from scratch. Local entries come first: all of them in mode 1, and
        // those whose name contains Filter when checkBoxLocal is checked.
        names.clear();
        profiles.clear();
        try {
            if (checkBoxLocal.isChecked() || PrEdit==1) {
                for (int i = 0; i < LocalProfiles.size(); i++) {
                    if (LocalProfiles.get(i).Name.contains(Filter) || PrEdit==1)
                        profiles.add(new profile(LocalProfiles.get(i).Name, LocalProfiles.get(i).Value, LocalProfiles.get(i).Local,LocalProfiles.get(i).Common,0,1,0));
                }
            }
            // Remote entries are added only in mode 0 with server or common checked. An owned
            // remote profile whose name is already listed is skipped, so local copies win. Other
            // owners' profiles are added even when the name repeats.
            if ((checkBoxServer.isChecked() || checkBoxCommon.isChecked()) && PrEdit==0 ) {
                for (int i = 0; i < RemoteProfiles.size(); i++) {
                    if (RemoteProfiles.get(i).Name.contains(Filter)) {
                        boolean f=false;
                        if (RemoteProfiles.get(i).Owner==1) {
                            for (int j = 0; j < profiles.size(); j++) {
                                if (profiles.get(j).Name.equals(RemoteProfiles.get(i).Name)) {
                                    f=true;
                                    break;
                                }
                            }
                        }
                        if (!f) {
                            profiles.add(new profile(RemoteProfiles.get(i).Name, RemoteProfiles.get(i).Value, RemoteProfiles.get(i).Local, RemoteProfiles.get(i).Common, RemoteProfiles.get(i).CountLoad, RemoteProfiles.get(i).Owner, RemoteProfiles.get(i).ID));
                        }
                    }
                }

            }
            for (int i = 0; i < profiles.size(); i++) {
                names.add(GetNameProfile(profiles.get(i)));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception g){g.printStackTrace();}

    }
    // ==========================================================================================================================
    // Сохранение локальных профилей
    // ==========================================================================================================================
    public void saveLocalProfiles( ){

        try {
            String myRecept;
            // Writes the current list, not LocalProfiles, under indexes 0 to n-1, then the count,
            // so the stored set becomes exactly this list. Entries above n stay in preferences but
            // are hidden by the count. Example: deleting one of three rewrites 00 and 01, keeps 02
            // and stores count 2.
            int n=profiles.size();
            for (int i=0;i<profiles.size();i++) {
                String numStr = PrProfile + String.format("%02d", i);
                myRecept = profiles.get(i).Name.trim() + '~' + profiles.get(i).Local + '~' + profiles.get(i).Common+';' + profiles.get(i).Value;
                ed = sp.edit();
                ed.putString(numStr, myRecept);
                ed.commit(); // коммитим изменения
            }
            ed = sp.edit();
            // The count is committed after all entries, so an interruption partway leaves the
            // previous count in place.
            ed.putInt("CountProfile" + PrProfile, n);
            ed.commit(); // коммитим изменения
        } catch (Exception g){g.printStackTrace();}

    }

    // ==========================================================================================================================
    // Сохранение рецепта (с отправкой на сервис)
    // ==========================================================================================================================
    public void saveRecept(int NumCur ){

        try {
            // Saves every local profile first, then queues a type 1 request with the profile's ID
            // when its Local flag is nonzero. An invalid NumCur is caught only after the local
            // save.
            saveLocalProfiles();
            // на сервис
            if (profiles.get(NumCur).Local!=0) {
                String strReName = PrProfile + '~' + profiles.get(NumCur).Name.trim() + '~' + profiles.get(NumCur).Local + '~' + profiles.get(NumCur).Common+';' + profiles.get(NumCur).Value;
                toStackValue(1, 0, 1001, profiles.get(NumCur).ID, 3, strReName);
            }
        } catch (Exception g){g.printStackTrace();}

    }
    // ==========================================================================================================================
    // Обработчик нажатия ОК
    // ==========================================================================================================================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ControlValue();
        // Returns -1 when no row is checked, in which case both branches do nothing.
        int NumCur=listView.getCheckedItemPosition();
        // Only PrEdit 1 saves. Any other value, including 0, takes the selection branch.
        if (PrEdit==1) {
            // Если профиль сохраняется
            if (names.size() > NumCur && NumCur>=0) {
                // The activity's profile text becomes the row's Value before saving. The host is
                // then found by the same class-name matching as in toStackValue.
                profiles.get(NumCur).Value=StringRecept;
                saveRecept(NumCur);
                Toast.makeText(getActivity(), R.string.textSavedProfil, Toast.LENGTH_LONG).show();
                // Возврат данных в активити
                String prActiv=getActivity().toString().toUpperCase(Locale.ROOT);
                if (prActiv.contains("DISTILLATIONACTIVITY"))  ((DistillationActivity)  getActivity()).okSaveProfile(NumCur,StringRecept,profiles.get(NumCur).Name);
                if (prActiv.contains("RECTIFICATIONACTIVITY"))  ((RectificationActivity)  getActivity()).okSaveProfile(NumCur,StringRecept,profiles.get(NumCur).Name);
                if (prActiv.contains("DISTILLATIONACTIVFRAC")) ((DistillationActivFrac) getActivity()).okSaveProfile(NumCur,StringRecept,profiles.get(NumCur).Name);
                if (prActiv.contains("NBKACTIVITY")) ((NBKActivity) getActivity()).okSaveProfile(NumCur,StringRecept,profiles.get(NumCur).Name);
                if (prActiv.contains("HLDACTIVITY")) ((HLDActivity) getActivity()).okSaveProfile(NumCur,StringRecept,profiles.get(NumCur).Name);
                if (prActiv.contains("BEERACTIVITY")) ((BeerActivity) getActivity()).okSaveProfile(NumCur,StringRecept,profiles.get(NumCur).Name);
                if (prActiv.contains("POWERTERMACTIVITY")) ((PowerTermActivity) getActivity()).okSaveProfile(NumCur,StringRecept,profiles.get(NumCur).Name);
            }
        } else {
            if (profiles.size() > NumCur && NumCur>=0) {
                StringRecept =profiles.get(NumCur).Name+";"+profiles.get(NumCur).Value;
                String nameProfile=profiles.get(NumCur).Name;
                // если профиль заполнен   то передаем его в главную активити иначе выводим предупреждение
                 if (StringRecept.split(";").length>3) {
                     Toast.makeText(getActivity(), R.string.textProfileSelected, Toast.LENGTH_LONG).show();
                     // For a service profile (ID nonzero), a type 4 request
                     // "PrProfile~name~local~common" is queued with its ID. The host then receives
                     // -1 instead of the row index.
                     if (profiles.get(NumCur).ID!=0) {
                         String com = PrProfile + '~' + nameProfile + '~' + profiles.get(NumCur).Local+ '~' + profiles.get(NumCur).Common;
                         toStackValue(4, 0, 1001, profiles.get(NumCur).ID, 1, com);
                         NumCur=-1;
                     }
                     // Возврат данных в активити
                     String prActiv=getActivity().toString().toUpperCase(Locale.ROOT);
                     if (prActiv.contains("DISTILLATIONACTIVITY"))  ((DistillationActivity)  getActivity()).okSelProfile(NumCur,StringRecept,nameProfile);
                     if (prActiv.contains("RECTIFICATIONACTIVITY"))  ((RectificationActivity)  getActivity()).okSelProfile(NumCur,StringRecept,nameProfile);
                     if (prActiv.contains("DISTILLATIONACTIVFRAC")) ((DistillationActivFrac) getActivity()).okSelProfile(NumCur,StringRecept,nameProfile);
                     if (prActiv.contains("NBKACTIVITY")) ((NBKActivity) getActivity()).okSelProfile(NumCur,StringRecept,nameProfile);
                     if (prActiv.contains("HLDACTIVITY")) ((HLDActivity) getActivity()).okSelProfile(NumCur,StringRecept,nameProfile);
                     if (prActiv.contains("BEERACTIVITY")) ((BeerActivity) getActivity()).okSelProfile(NumCur,StringRecept,nameProfile);
                     if (prActiv.contains("POWERTERMACTIVITY")) ((PowerTermActivity) getActivity()).okSelProfile(NumCur,StringRecept,nameProfile);
                 } else {
                     Toast.makeText(getActivity(), R.string.textProfileEmpty, Toast.LENGTH_LONG).show();
                 }
            }
        }
    }
    // ==========================================================================================================================
    // Обработчик закрытия диалога
    // ==========================================================================================================================
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only defers to DialogFragment. No list is cleared, so the static lists keep their
        // contents for the next dialog.
        super.onDismiss(dialog);
    }
    // ==========================================================================================================================
    // Обработчик отмены
    // ==========================================================================================================================
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }


}
