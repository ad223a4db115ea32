/*
 * Drives the app's side menu: it shows the current holder's name, avatar and location-frequency
 * mode, shows or hides menu rows by device type and admin flag, and opens the matching screens
 * when rows are tapped. The fragment is its own BaseApi.Callback for frequency requests. A dialog
 * click stores the chosen mode in updateFreq and sends the request. onSuccess then saves
 * updateFreq into the holder row of the local database and broadcasts it. Tapping the avatar lists
 * the stored holders with the current one first, and picking one writes it as current and
 * broadcasts the switch.
 */
package com.brasavel.capsule.ui.slidingmenu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.AboutCapsuleActivity;
import com.brasavel.capsule.ui.setting.watch.FollowMemberActivity;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.SOSActivity;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.setting.watch.SecurityZoneListActivity;
import com.brasavel.capsule.ui.slidingmenu.MyDetailActivity;
import com.brasavel.capsule.ui.slidingmenu.SystemSettingsActivity;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.widget.PopupMenu;
import com.brasavel.widget.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BaseApi.Callback so the frequency requests started from the dialog in setListen
 * report back here. They share the updateFreq field with onSuccess.
 */
public class SlidingMenuFragment extends Fragment implements BaseApi.Callback {

    private LinearLayout llSOS;
    private LinearLayout llSecurity;
    private LinearLayout llFollowMember;
    private LinearLayout llAppSet;
    private LinearLayout llAddCapule;
    private LinearLayout llLocation;
    private TextView tvFreq;
    private TextView tvCapsuleName;
    private ImageView capsuleHead,iv_fre;
    private LinearLayout llCapsuleDetail;
    private ImageView iv_security,iv_sos;
    private View ll_image;
    private LinearLayout iv_editor;
    private TextView tv_editorinfo;
    private ImageView iv_Ring;
 
    private LinearLayout message_layout;
    private CircleImageView avatar;
    private LinearLayout about_layout;
    /**
     * Copied from the current holder on every updateUI; 0 greys the frequency text and hides its
     * arrow icon.
     */
    public int admin;
    /**
     * Last frequency mode chosen or read: 0, 1, 2 or 3 map to their own labels, and 4 (sent by the
     * jsd row) falls into the catch-all label. onSuccess persists whatever value it holds when the
     * response arrives.
     */
    private int updateFreq = 1;
    private ZProgressHUD hud;
    /**
     * Holds this fragment so the anonymous click listeners can pass it as the request callback,
     * because inside them 'this' is the listener.
     */
    private BaseApi.Callback callBack;
    /**
     * Whether the SOS number list has been loaded
     */
       private boolean isLoadSOSList = false;

    /**
     * Passes args through setArguments, so the framework restores them when it recreates the
     * fragment.
     */
    public static SlidingMenuFragment newInstance(Bundle args) {
        SlidingMenuFragment fragment = new SlidingMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied from a container.
        View view = inflater.inflate(R.layout.fragment_sliding_menu, null);
        // The progress HUD must exist before setListen wires the frequency dialog, which shows it,
        // and before onSuccess/onFailure, which dismiss it.
        hud = new ZProgressHUD(getActivity());
        callBack = this;
        // findId must run before setListen, because setListen attaches listeners to the fields
        // findId fills.
        findId(view);
        setListen();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up holder changes made in screens launched from this menu, such as
        // a new current holder or a new frequency.
        updateUI();
    }

    public void updateUI() {
        // Returns early only when an activity exists, the fragment is not added and that activity
        // is finishing. In every other case the method reads the holder through getActivity().
        if (getActivity() != null && !isAdded() && getActivity().isFinishing()) {
            return;
        }

        HolderBean bean = App.getHolder(getActivity());
        admin = bean.getIsAdmin();
        String type = bean.getDevicetype();
        // Device type "2" shows the SOS row in place of the follow-members row. Any other value,
        // including null, shows follow members and logs the type.
        if (type != null && type.equals("2")) {
        	llSOS.setVisibility(View.VISIBLE);
        	llFollowMember.setVisibility(View.GONE);
        } else {
        	LogUtils.i("***********设备类型为："+type+"*****************");
            llSOS.setVisibility(View.GONE);
        	llFollowMember.setVisibility(View.VISIBLE);
        }
        llSecurity.setVisibility(View.VISIBLE);
        // An admin flag of 0 greys the frequency text to rgb(212,212,212) and hides its arrow. Any
        // other value restores #4D4D4D and the arrow.
        if(admin==0){
            tvFreq.setTextColor(Color.rgb(212,212,212));
            iv_fre.setVisibility(View.GONE);
        }else{
            tvFreq.setTextColor(Color.parseColor("#4D4D4D"));
            iv_fre.setVisibility(View.VISIBLE);
        }
        // The location row is hidden on every refresh, whatever the admin flag or frequency.
        llLocation.setVisibility(View.GONE);
        updateFreq = App.getHolder(getActivity()).getFrequency();
        // Maps the stored frequency to a label: 0, 1, 2 and 3 each have their own string, and any
        // other value (for example 4 or -1) shows jsave_mode.
        if (updateFreq == 0) {
            tvFreq.setText(getResources().getString(R.string.save_mode));
        } else if (updateFreq == 1) {
            tvFreq.setText(getResources().getString(R.string.normal_mode));
        } else if (updateFreq == 2) {
            tvFreq.setText(getResources().getString(R.string.hight_mode));
        } else if (updateFreq == 3) {
            tvFreq.setText(getResources().getString(R.string.trace_mode));
        } else  {
            tvFreq.setText(getResources().getString(R.string.jsave_mode));
        }
        HolderBean holderBean = App.getHolder(getActivity());
        // Avatar, holder id and sex go to CommonUtils.setUserHead, which fills capsuleHead.
        CommonUtils.setUserHead(holderBean.getAvatar(), capsuleHead, false, getActivity(), holderBean.getHolderId(), holderBean.getSex());
        tvCapsuleName.setText(holderBean.getHolderName());
      
    }

    /**
     * Both capsuleHead and avatar look up R.id.avatar, so they refer to the same view. updateUI
     * draws the head into it, and setListen makes a tap on it open the holder popup.
     */
    private void findId(View view) {
        iv_security=(ImageView) view.findViewById(R.id.iv_security);
        iv_fre=(ImageView) view.findViewById(R.id.iv_fre);
        iv_editor=(LinearLayout) view.findViewById(R.id.iv_editor);
        tv_editorinfo=(TextView) view.findViewById(R.id.tv_editorinfo);
        iv_Ring=(ImageView) view.findViewById(R.id.iv_Ring);
        iv_sos=(ImageView) view.findViewById(R.id.iv_sos);
        llSOS = (LinearLayout) view.findViewById(R.id.sos_layout);
        llLocation = (LinearLayout) view.findViewById(R.id.location_layout);
        llSecurity = (LinearLayout) view.findViewById(R.id.security_layout);
        llFollowMember = (LinearLayout) view.findViewById(R.id.follow_member_layout);
        llAppSet = (LinearLayout) view.findViewById(R.id.app_set_layout);
        llAddCapule = (LinearLayout) view.findViewById(R.id.add_capsule_layout);
        tvFreq = (TextView) view.findViewById(R.id.freq_textview);
        tvCapsuleName = (TextView) view.findViewById(R.id.capsule_name);
        capsuleHead = (ImageView) view.findViewById(R.id.avatar);
        llCapsuleDetail = (LinearLayout) view.findViewById(R.id.capsule_layout);
        message_layout=(LinearLayout) view.findViewById( R.id.message_layout);
        about_layout=(LinearLayout) view.findViewById( R.id.about_layout);
        ll_image=view.findViewById(R.id.ll_image);
        avatar = (CircleImageView) view.findViewById(R.id.avatar);
        
    }

   /**
    * Fetches the holder's SOS numbers and writes them into the dialog's three fields. While the
    * request runs, btn_add stays disabled. The result sets isLoadSOSList, which decides whether
    * btn_add's next press saves or fetches again.
    */
   private void getSOSList(String  holderId ,final Button btn_add ,final EditText et_sos_number_one,final  EditText et_sos_number_two , final EditText et_sos_number_three){
       SWHttpApi.sosList(new BaseApi.Callback() {

           @Override
           public void onStart(int apiInt, Object tag) {
            // Disabling btn_add while loading stops a save from being sent before the current
            // numbers have been filled in.
            btn_add.setEnabled( false );
               et_sos_number_one.setHint( R.string.sos_londing_num );
           }

           @Override
           public void onLoading(long total, long current, int apiInt, Object tag) {

           }

           @Override
           public void onSuccess(Object result, int apiInt, Object tag) {
               // Any response re-enables btn_add and relabels it OK before the code is checked;
               // the non-"1" branch below then overrides the label and hint.
               ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
               btn_add.setEnabled( true );
               btn_add.setText( R.string.ok );
               et_sos_number_one.setHint( R.string.forgot_password_first_step_title );
               if ("1".equals(returnBean.getCode())) {
				   // Only apiInt 1016 is parsed as a number list and marks it loaded. Any other
				   // successful apiInt just shows the success toast.
				   if(apiInt == 1016){
					   isLoadSOSList = true;
                       try {
                           String[] numberArray = returnBean.getObject().toString().split(",");
                           // With map type 1 the comma-separated parts fill the fields in order.
                           // For example "111,222,333" gives one=111, two=222, three=333, each
                           // passed through respaceJtoA. Parts beyond the third are ignored.
                           if(App.getMapType() == 1){
                               for (int i = 0; i < numberArray.length; i++) {
                                   if(i == 0){
                                       et_sos_number_one.setText(CommonUtils.respaceJtoA(numberArray[i]));
                                   }
                                   if(i == 1){
                                       et_sos_number_two.setText(CommonUtils.respaceJtoA(numberArray[i]));
                                   }else if(i == 2){
                                       et_sos_number_three.setText(CommonUtils.respaceJtoA(numberArray[i]));
                                   }
                               }
                           }else{
                               for (int i = 0; i < numberArray.length; i++) {
                                   // The test is always on part 0. When it contains "$" the fields
                                   // rotate: for "$9,222,333" part 0 goes to field three, 222 to
                                   // field one and 333 to field two.
                                   if(!numberArray[0].contains("$")){
                                       if(i == 0){
                                           et_sos_number_one.setText(CommonUtils.respaceJtoA(numberArray[i]));
                                       }else if(i == 1){
                                           et_sos_number_two.setText(CommonUtils.respaceJtoA(numberArray[i]));
                                       }else if(i == 2){
                                           et_sos_number_three.setText(CommonUtils.respaceJtoA(numberArray[i]));
                                       }
                                   }else{
                                       if(i == 0){
                                           et_sos_number_three.setText(CommonUtils.respaceJtoA(numberArray[i]));
                                       }else if(i == 1){
                                           et_sos_number_one.setText(CommonUtils.respaceJtoA(numberArray[i]));
                                       }else if(i == 2){
                                           et_sos_number_two.setText(CommonUtils.respaceJtoA(numberArray[i]));
                                       }
                                   }
                               }
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
				   }else{
					   Toast.makeText(getActivity(), getResources().getString(R.string.sos_set_succeed), Toast.LENGTH_SHORT)
					   .show();
				   }
				} else {
					// A non-"1" code toasts the server message and turns btn_add into a retry
					// button with a retry hint. isLoadSOSList = false makes the next press
					// refetch.
					Toast.makeText(getActivity(), returnBean.getMessage(), Toast.LENGTH_SHORT).show();
					isLoadSOSList = false;
					btn_add.setEnabled( true );
					btn_add.setText( R.string.sos_cs );
					et_sos_number_one.setHint(R.string.jzsbqcs);
				}
           }

           @Override
           public void onFailure(int error, int apiInt, Object tag) {
               // Network failure gives the same retry state as a non-"1" code, without a toast.
               isLoadSOSList = false;
               btn_add.setEnabled( true );
               btn_add.setText( R.string.sos_cs );
               et_sos_number_one.setHint( R.string.jzsbqcs  );
           }
       },holderId);
   }

    /**
     * Every row that needs a holder checks for holder id 0 first and shows the add-capsule dialog
     * in that case.
     */
    private void setListen() {
        llSOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (App.getHolder(
                    		getActivity()).getHolderId() != 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SOSActivity.class);
                        startActivity(intent);
                    } else {
                        App.addCapsuleDialog(getActivity());
                }
            }
        });
        
        llLocation.setOnClickListener(new View.OnClickListener() {
        	
        	// These strings are read when setListen builds the listener, not on each click, so
        	// they use the resources current at that moment.
        	String save=getResources().getString(R.string.freq_model_save);
        	String normal=getResources().getString(R.string.freq_model_normal);
        	String hign=getResources().getString(R.string.freq_model_high);
        	String trace=getResources().getString(R.string.freq_model_track);
        	
        	String[] itemKeys={save,normal,hign,trace};
      	  
            @Override
            public void onClick(View v) {
            	View item = getActivity().getLayoutInflater().inflate(R.layout.view_dialog, null); 
            	 TextView jsd=(TextView) item.findViewById(R.id.jsd);
        	    TextView sd=(TextView) item.findViewById(R.id.sd);
        	    TextView zc=(TextView) item.findViewById(R.id.zc);
        	    TextView gao=(TextView) item.findViewById(R.id.gao);
        	    TextView zcms=(TextView) item.findViewById(R.id.zcms);
        	    // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to
        	    // its intrinsic minimum size first; without them the check mark would have zero
        	    // size.
        	    Drawable drawable= getResources().getDrawable(R.drawable.ic_radiobutton_checked);
	          	drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
	          	// Re-read from the stored holder so the check mark matches the persisted mode, not
	          	// one that was chosen but never confirmed.
	          	updateFreq = App.getHolder(getActivity()).getFrequency();
	          	if (updateFreq == 0) {
	          		sd.setCompoundDrawables(drawable,null,null,null);
	            } else if (updateFreq == 1) {
	            	zc.setCompoundDrawables(drawable,null,null,null);
	            } else if (updateFreq == 2) {
	            	gao.setCompoundDrawables(drawable,null,null,null);
	            } else if (updateFreq == 3) {
	            	zcms.setCompoundDrawables(drawable,null,null,null);
	            }else {
	            	jsd.setCompoundDrawables(drawable,null,null,null);
	            }
	          	
	          	// The dialog is created and shown before the row listeners are attached. It is
	          	// declared final so the shared listener can dismiss it.
	          	final LocationFrequenyDialog dialong = new LocationFrequenyDialog(getActivity(),R.style.dw_dialog, item);
	          	dialong.show();
	          	View.OnClickListener dialogListener = new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				// Ids go to the request as decimal strings built from the holder's numeric
        				// ids.
        				HolderBean holder=App.getHolder(getActivity());
        				String monitorId=new StringBuilder().append(holder.getMonitorId()).toString();
        				String holderId=new StringBuilder().append(holder.getHolderId()).toString();
        				// Rows are told apart by object identity. The last else therefore catches
        				// jsd, the only other view this listener is attached to.
        				if (v == sd) {
        					hud.setMessage(getResources().getString(R.string.sos_seting));
        					hud.show();
        					// The label and updateFreq change as soon as the request is sent.
        					// onSuccess later stores updateFreq, and a failure only dismisses the
        					// HUD, leaving the new label showing.
        					SWHttpApi.setFrequency(callBack,holderId, monitorId,0);
        				
       						tvFreq.setText(getResources().getString(R.string.save_mode));
        					updateFreq = 0;
        				} else if (v == zc) {
        					hud.setMessage(getResources().getString(R.string.sos_seting));
        					hud.show();
        					
        					SWHttpApi.setFrequency(callBack,holderId, monitorId,1);

        					tvFreq.setText(getResources().getString(R.string.normal_mode));
        					updateFreq = 1;
        				} else if (v == gao) {
        					hud.setMessage(getResources().getString(R.string.sos_seting));
        					hud.show();
        					
        					SWHttpApi.setFrequency(callBack,holderId, monitorId,2);

        					tvFreq.setText(getResources().getString(R.string.hight_mode));
        					updateFreq = 2;
        				} else if (v == zcms) {
        					
            					// Picking zcms while already in mode 3 does nothing but close the
            					// dialog. Otherwise it asks for a location code using the user id.
            					// updateFreq is not set here; onSuccess sets it to 3 when the 1022
            					// response arrives.
            					if (updateFreq != 3) {
        					hud.setMessage(getResources().getString(R.string.sos_seting));
        					hud.show();
        					tvFreq.setText(getResources().getString(R.string.trace_mode));
        					
                					SWHttpApi.getLocationCode(callBack,String.valueOf(App.getUser(getActivity()).getId()));
            					}
        				} else  {
        					hud.setMessage(getResources().getString(R.string.sos_seting));
        					hud.show();
        					// The jsd row sends mode 4, which updateUI shows with the catch-all
        					// jsave_mode label.
        					SWHttpApi.setFrequency(callBack,holderId, monitorId,4);
        					tvFreq.setText(getResources().getString(R.string.jsave_mode));
        					updateFreq = 4;
        				}
        				// Runs for every row, including the no-op zcms case.
        				dialong.dismiss();
        			}
        		};
	        	sd.setOnClickListener(dialogListener);
	        	zc.setOnClickListener(dialogListener);
	        	gao.setOnClickListener(dialogListener);
	        	zcms.setOnClickListener(dialogListener);
	        	jsd.setOnClickListener(dialogListener);
            	
            }
        });
        llSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (App.getHolder(
                		getActivity()).getHolderId() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SecurityZoneListActivity.class);
                    // The security-zone screen gets the holder converted by watchHolder plus the
                    // current user, under the keys "current_holder" and "current_user".
                    intent.putExtra("current_holder", watchHolder(getActivity())).putExtra("current_user", App.getUser(getActivity()));
                    startActivity(intent);
                } else {
                    App.addCapsuleDialog(getActivity());
            }
            }
        });
        llFollowMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (App.getHolder(
                		getActivity()).getHolderId() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FollowMemberActivity.class);
                    // followedHolder also saves the converted holder to the database before it is
                    // passed.
                    intent.putExtra("holderBean", followedHolder(getActivity()));
                    startActivity(intent);
                } else {
                    App.addCapsuleDialog(getActivity());
            }
            }
        });
        llAppSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SystemSettingsActivity.class));

            }
        });
        llAddCapule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	startActivity(new Intent(getActivity(), ScanResultActivity.class));
            }
        });

        iv_editor.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The holder list is read only to check that at least one exists; an empty table
				// shows the add-capsule dialog instead of the detail screen.
				DBAdapter db = new DBAdapter(getActivity());
				db.open();
				List<HolderBean> lists = db.getHolders();
				db.close();
				if (lists.size() > 0) {
					startActivity(new Intent(getActivity(), MyDetailActivity.class));
				} else {
					App.addCapsuleDialog(getActivity());
				}
			}
		} );
        tv_editorinfo.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same check and target as iv_editor, so the label and the icon act the same.
				DBAdapter db = new DBAdapter(getActivity());
				db.open();
				List<HolderBean> lists = db.getHolders();
				db.close();
				if (lists.size() > 0) {
					startActivity(new Intent(getActivity(), MyDetailActivity.class));
				} else {
					App.addCapsuleDialog(getActivity());
				}
			}
		} );
        
        avatar.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPop(v);
			}
		} );
        
        message_layout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MessageActivity.class);
				// Sent as a long extra; holder id 0 is passed as is, with no add-capsule check
				// here.
				long holderId = App.getHolder(getActivity()).getHolderId();
				intent.putExtra("holderId",holderId);
				startActivity(intent);
			}
		} );
        about_layout.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),AboutCapsuleActivity.class));
			}
		} );
    }

    /** The current holder as the built watch screens (ui/setting/watch) read it. */
    private static com.brasavel.capsule.bean.HolderBean watchHolder(Context context) {
        // Copies eleven fields from the JSON holder into the other HolderBean type, then sets
        // select to 1. Each call builds a new object from whatever App.getHolder returns at that
        // moment.
        HolderBean h = App.getHolder(context);
        com.brasavel.capsule.bean.HolderBean bean = new com.brasavel.capsule.bean.HolderBean();
        bean.setHolderId(h.getHolderId());
        bean.setHolderName(h.getHolderName());
        bean.setAvatar(h.getAvatar());
        bean.setDevicetype(h.getDevicetype());
        bean.setImei(h.getImei());
        bean.setSim(h.getSim());
        bean.setSex(h.getSex());
        bean.setIsAdmin(h.getIsAdmin());
        bean.setFrequency(h.getFrequency());
        bean.setMonitorId(h.getMonitorId());
        bean.setChannelSms(h.getChannelSms());
        bean.setSelect(1);
        return bean;
    }

    /** The current holder for the followers screen; its invite screen reads it from the main version's store. */
    public static com.brasavel.capsule.bean.HolderBean followedHolder(Context context) {
        // Writes the converted holder through the static saveHolders as a one-element list before
        // returning it, so the database has the row before the screen opens.
        com.brasavel.capsule.bean.HolderBean holder = watchHolder(context);
        com.brasavel.capsule.database.DBAdapter.saveHolders(context, java.util.Collections.singletonList(holder));
        return holder;
    }


/*
*
* SOS Number dialog 
* 创建sos dialog
*/
 private   void sosDialog(){
     // Builds and shows the SOS dialog and starts loading the numbers at once. btn_add then either
     // saves the fields or, if no list is loaded, asks for it again.
     final  View dialogView = getActivity().getLayoutInflater().inflate(R.layout.add_sos_dialog, null);
     final   EditText et_sos_number_one = (EditText)dialogView.findViewById(R.id.et_sos_number_one);
     final   EditText et_sos_number_two = (EditText)dialogView.findViewById(R.id.et_sos_number_two);
     final   EditText et_sos_number_three = (EditText)dialogView.findViewById(R.id.et_sos_number_three);
     final   Button  btn_cancel = (Button)dialogView.findViewById(R.id.btn_cancel);
     final   Button  btn_add = (Button)dialogView.findViewById(R.id.btn_add);
     final LocationFrequenyDialog dialong = new LocationFrequenyDialog(getActivity(),R.style.dw_dialog, dialogView);
     dialong.show();
     final String holderId = new StringBuilder().append(App.getHolder(getActivity()).getHolderId()).toString();
		// Both branches show fields one and two and hide field three. Map type 1 also makes field
		// one read-only and clears its hint.
		if (App.getMapType() == 1) {
			et_sos_number_one.setEnabled(false);
			et_sos_number_one.setHint("");
			et_sos_number_one.setVisibility(View.VISIBLE);
			et_sos_number_two.setVisibility(View.VISIBLE);
			et_sos_number_three.setVisibility(View.GONE);
		} else {
			et_sos_number_one.setEnabled(true);
			et_sos_number_one.setVisibility(View.VISIBLE);
			et_sos_number_two.setVisibility(View.VISIBLE);
			et_sos_number_three.setVisibility(View.GONE);
		}
		// The dialog is already visible at this point, so the fields fill in when the response
		// arrives.
		getSOSList(holderId,btn_add, et_sos_number_one, et_sos_number_two,
				et_sos_number_three);
     btn_cancel.setOnClickListener( new View.OnClickListener() {
         @Override
         public void onClick(View view) {
         	dialong.dismiss();
         }
     } );
     btn_add.setOnClickListener( new View.OnClickListener() {
         @Override
         public void onClick(View view) {
         	String accountId = new StringBuilder().append(App.getUser(getActivity()).getAccountId()).toString();
				String monitorId = new StringBuilder().append(App.getHolder(getActivity()).getMonitorId())
						.toString();
				// The flag is cleared before saving, so if the save fails or is left unanswered,
				// the next press reloads the list instead of saving again.
				if (isLoadSOSList) {
					isLoadSOSList = false;
					if (App.getMapType() == 1) {
						// Only the first number is trimmed before it is sent; the other two are
						// sent as typed.
						SWHttpApi.SOSSet(new BaseApi.Callback() {

							@Override
							public void onStart(int apiInt, Object tag) {

							}

							@Override
							public void onLoading(long total, long current,
									int apiInt, Object tag) {

							}

							@Override
							public void onSuccess(Object result, int apiInt,
									Object tag) {
								ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
								dialong.dismiss();
								if ("1".equals(returnBean.getCode())) {
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.sos_set_succeed),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(),
											returnBean.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}

							// Failure leaves the dialog open with isLoadSOSList false, so the next
							// press of btn_add refetches the list.
							@Override
							public void onFailure(int error, int apiInt,
									Object tag) {

							}
						}, monitorId, accountId, holderId, et_sos_number_one
								.getText().toString().trim(),
								et_sos_number_two.getText().toString(),
								et_sos_number_three.getText().toString());

					} else {
						// This path sends the third field through respaceAtoJ, the reverse of the
						// respaceJtoA used when filling it.
						SWHttpApi.GoogleSOSSet(new BaseApi.Callback() {

							@Override
							public void onStart(int apiInt, Object tag) {

							}

							@Override
							public void onLoading(long total, long current,
									int apiInt, Object tag) {

							}

							@Override
							public void onSuccess(Object result, int apiInt,
									Object tag) {
								ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
								dialong.dismiss();
								if ("1".equals(returnBean.getCode())) {
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.sos_set_succeed),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(),
											returnBean.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(int error, int apiInt,
									Object tag) {

							}
						}, monitorId, accountId, holderId, et_sos_number_one
								.getText().toString(), et_sos_number_two
								.getText().toString(), CommonUtils
								.respaceAtoJ(et_sos_number_three.getText()
										.toString()));
					}
				} else {
					// Reached when no list is loaded, for example after a failed fetch, a non-"1"
					// code or an earlier save attempt.
					getSOSList(holderId,btn_add, et_sos_number_one,
							et_sos_number_two, et_sos_number_three);
				}
         }
     } );
     
 }

   /**
    * 展示所创建的胶囊抱
    * @param view
    */
	private void showPop(View view) {

        WindowManager manager = getActivity().getWindowManager();
        Display display = manager.getDefaultDisplay();
        int height = display.getHeight();
        final PopupMenu menu = new PopupMenu(getActivity());
        // The database is opened only long enough to read the holders and is closed before the
        // menu appears.
        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        List<HolderBean> lists = db.getHolders();
        // Puts the current holder first. If no stored holder matches the current id, the result is
        // empty and the zero-holder branch below runs.
        lists = changeIndexByCruuent(lists, db,getActivity());
        db.close();
        menu.create(lists, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(PopupMenu popup, AdapterView<?> parent, View view, int position, long id) {
                // The selected holder becomes current in the database. The broadcast carries flag
                // 3, its device type and its frequency, read before the database is closed.
                HolderBean bean = (HolderBean) parent.getItemAtPosition((int) id);
                DBAdapter db = new DBAdapter(getActivity());
                db.open();
                db.updateCurrentHolder(bean);
                int fre = bean.getFrequency();
                db.close();
                Intent intent = new Intent("android.home.location.record");
                intent.putExtra("flag",3);
                intent.putExtra("type", bean.getDevicetype());
                intent.putExtra("fre", fre);
                getActivity().sendBroadcast(intent);
                popup.dismiss();
            }
        });
       
        // 多个胶囊抱时处理方式
        if (lists.size() > 1) {
            // Shown left-aligned and lifted by the anchor's height so it opens at the avatar.
            menu.getContentValues().clear();
            menu.showAtLocation(view, Gravity.LEFT,0, -view.getHeight());
        } else if (lists.size() == 0) {
            // With no holder to show, broadcasts flag 5 and shows no popup.
            Intent intent = new Intent("android.home.location.record");
            intent.putExtra("flag",5);
            getActivity().sendBroadcast(intent);
        } else if (lists.size() == 1) {

            // A single holder leaves nothing to switch to, so only a toast is shown.
            Toast.makeText(getActivity(), getString(R.string.sliding_menu_only_one),
                    Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * 改变数组 list index 值
	 */
	public static  List<HolderBean> changeIndexByCruuent(List<HolderBean> lists,DBAdapter db,Context context) {
		// Builds a new list with the current holder first and the rest in their stored order. For
		// ids [5,7,9] with current 7 the result is [7,5,9]. If there is no current holder or it is
		// not in the list, the result is empty.
		List<HolderBean> listHolder = null;
    	listHolder = new ArrayList<HolderBean>();
		HolderBean cHolder = App.getHolder(context);
		if (cHolder != null) {
			
			for (int i = 0; i < lists.size(); i++) {
				if (lists.get(i).getHolderId() == cHolder.getHolderId()) {
					listHolder.add(lists.get(i));
					// Skips every entry with the current id, so duplicates of the current holder
					// appear once, at the front.
					for (int j = 0;j < lists.size(); j++) {
						if (lists.get(j).getHolderId() != cHolder.getHolderId()) {
							listHolder.add(lists.get(j));
						}
					}
					return listHolder;
				}
			}
		}
		return listHolder;
	}

    @Override
    public void onStart(int apiInt, Object tag) {

    }

    @Override
    public void onLoading(long total, long current, int apiInt, Object tag) {

    }

    @Override
    public void onSuccess(Object result, int apiInt, Object tag) {
        // Handles responses for requests sent with this fragment as callback. Every path ends by
        // dismissing the HUD.
        ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
        if ("1".equals(returnBean.getCode())) {
        	// For apiInt 1022, a second setFrequency with mode 3 is sent using this callback. If
        	// the holder's SIM is non-empty, the returned code is also sent by SMS as
        	// "<code>,u_sms_tracking,<user mobile>".
        	if(apiInt==1022){
				HolderBean bean = App.getHolder(getActivity());
				
				SWHttpApi.setFrequency(this, String.valueOf(bean.getHolderId()),String.valueOf(bean.getMonitorId()),3);
				
				updateFreq = 3;
				
				String capsulePhone = App.getHolder(getActivity()).getSim();
				
				String code = returnBean.getObject().toString();
				
				// An empty SIM string skips the SMS, but the mode-3 request above is still sent.
				if (!capsulePhone.equals("")) {
					
					CommonUtils.sendSMS(capsulePhone,String.valueOf(code) + ",u_sms_tracking,"+ App.getUser(getActivity()).getMobile(), getActivity(),bean.getChannelSms(),"设置定位频率");
				
				}
				tvFreq.setText(getResources().getString(R.string.trace_mode));
			}else{
        		
        		// Any other successful apiInt saves updateFreq into the holder's database row. It
        		// then broadcasts flag 4 with that value, so listeners receive the mode set by the
        		// last dialog click or by the 1022 branch.
        		DBAdapter db = new DBAdapter(getActivity());
                db.open();
                HolderBean holder = App.getHolder(getActivity());
                holder.setFrequency(updateFreq);
                db.updateHolder(holder);
                db.close();
                Intent intent = new Intent("android.home.location.record");
                intent.putExtra("flag",4);
                intent.putExtra("fre", updateFreq);
                getActivity().sendBroadcast(intent);
                Toast.makeText(getActivity(), getResources().getString(R.string.sos_set_succeed), Toast.LENGTH_SHORT).show();
        	}
			
        } else {
            Toast.makeText(getActivity(), returnBean.getMessage(), Toast.LENGTH_SHORT).show();
        }
        hud.dismiss();
    }

    @Override
    public void onFailure(int error, int apiInt, Object tag) {
        // Only the HUD is closed; updateFreq and the label keep the chosen mode, and nothing is
        // written to the database.
        hud.dismiss();
    }
}
