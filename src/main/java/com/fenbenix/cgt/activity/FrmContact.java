/*
 * Shows the user's stored contacts in a list with per-row dial and SMS buttons, and lets the user
 * add or delete entries. doInit calls getContactList, which loads the list on a BaseThread and
 * passes it to handleMessage as a REQUEST_GETCONTACTLIST message; handleMessage binds it to a new
 * adapter. Tapping a row stores the selection in that adapter and updates the delete button. Add
 * and delete go through dialogs that call Request directly and, on success, reload the whole list
 * through getContactList.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbenix.cgt.model.ContactModel;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.view.ListModelAdapterWithButton;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.util.List;

public class FrmContact extends BaseActivity {

	private ListView listContact;

	private Button btnDeleteContact;

	private Button btnAddContact;

	/**
	 * Holds the most recent loading thread. Its runThread builds and sends its message through
	 * this field, and onCancelProgress interrupts it.
	 */
	private BaseThread thread;


	@Override
	protected void addEventListener() {
		btnAddContact.setOnClickListener(onClickListener);
		btnDeleteContact.setOnClickListener(onClickListener);
		listContact.setOnItemClickListener(onItemClickListener);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.REQUEST_GETCONTACTLIST) {
			// On error or a null list, the current adapter is left as it is and only the progress
			// dialog is closed below.
			if (msg.arg1 == HandlerStatus.HANDLE_OK && msg.obj != null) {
				List<ContactModel> listItem = (List<ContactModel>) msg.obj;
				// A new adapter is built on every load. It binds "name" and "number" to txtName
				// and txtNumber in each row and wires btnDial and btnMsg to dialClick and
				// msgClick.
				ListModelAdapterWithButton<ContactModel> listItemAdapter = new ListModelAdapterWithButton<ContactModel>(
						this, listItem, R.layout.contactitemview, new String[] {
								"name", "number" }, new int[] { R.id.txtName,
								R.id.txtNumber }, R.id.btnDial, R.id.btnMsg,
						dialClick, msgClick);
				this.listContact.setAdapter(listItemAdapter);
				// Delete stays enabled only while the adapter reports an item index other than -1.
				this.btnDeleteContact
						.setEnabled(listItemAdapter.getItemIndex() != -1);
			}
			this.closeProgress();
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		// Cancelling the loading dialog interrupts the loader and closes this screen as well.
		// Nothing happens if no load was ever started.
		if (this.thread != null) {
			this.thread.interrupt();
			this.finish();
		}
	}

	@Override
	protected void setLayout() {
		this.initActivity();
		this.setContentView(R.layout.contact);
		this.listContact = (ListView) this.findViewById(R.id.listContact);
		this.btnDeleteContact = (Button) this
				.findViewById(R.id.btnDeleteContact);
		this.btnAddContact = (Button) this.findViewById(R.id.btnAddContact);
		TitleBar titlebar = (TitleBar) this.findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_contact);
		titlebar.setToHelpPanelId(R.id.layoutDjbhHelp);
	}

	@Override
	protected void doInit() {
		this.getContactList();
	}

	private void getContactList() {
			this.thread = new BaseThread(this.baseHandler) {

				@Override
				public void runThread() {
					Message msg = thread.obtainMessage();
					if (msg != null) {
						msg.what = HandlerStatus.REQUEST_GETCONTACTLIST;
						try {
							List<ContactModel> listItem = Request.getRequest()
									.getContactList();
							msg.arg1 = HandlerStatus.HANDLE_OK;
							msg.obj = listItem;
						}
						catch(Exception ex)
						{
							// Any failure to load is reported as HANDLE_ERROR; handleMessage then keeps
							// the current list and only closes the progress dialog.
							msg.arg1 = HandlerStatus.HANDLE_ERROR;
							ex.printStackTrace();
						}
						thread.sendMessage(msg);
					}
				}
			};

			// The dialog opens before the thread starts, and handleMessage closes it whatever the
			// result.
			this.showProgress("联系人查询中。。。", "单键拨号");
			this.thread.start();
		
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == btnDeleteContact) {
				showDeleteContactDialog();
			} else if (view == btnAddContact) {
				showAddContactDialog();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent == listContact) {
				contactItemSelected(position);
			}
		}

	};

	private AdapterView.OnItemClickListener dialClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactModel item = (ContactModel) listContact
					.getItemAtPosition(position);
			// The row position is mapped back to its ContactModel through the list.
			// android.intent.action.CALL places the call directly instead of opening the dialer.
			Intent myIntentDial = new Intent("android.intent.action.CALL",
					Uri.parse("tel://" + item.getNumber()));
			startActivity(myIntentDial);
		}

	};

	private AdapterView.OnItemClickListener msgClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactModel item = (ContactModel) listContact
					.getItemAtPosition(position);
			// ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to the number, with
			// an empty body.
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:" + item.getNumber()));
			intent.putExtra("sms_body", "");
			startActivity(intent);
		}
	};

	/**
	 * Runs the add request on the calling thread. An exception is printed and treated like a false
	 * result, so both show the failure message, and only success reloads the list.
	 */
	private void addContact(String name, String number) {
		boolean addResult = false;
		try {
			addResult = Request.getRequest().addContact(name, number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (addResult) {
			Msg.showInfo(this, "添加成功！");
			this.getContactList();
		} else {
			Msg.showInfo(this, "添加失败！");
		}
	}

	private void showAddContactDialog() {
		final View view = ApplicationMain.getInstance().inflateView(R.layout.addcontact);
		Msg.showViewDialog(this, "添加联系人", view, new MsgCallback() {
			public void callBack(Boolean result) {
				if (result != null && result) {
					EditText txtName = (EditText) view
							.findViewById(R.id.txtName);
					EditText txtNumber = (EditText) view
							.findViewById(R.id.txtNumber);
					// Hides the keyboard before any follow-up confirmation or message appears.
					getApplicationMain().hideSoftInputFromWindow(
							txtNumber.getApplicationWindowToken());
					final String name = txtName.getText().toString();
					final String number = txtNumber.getText().toString();
					// Input that PhoneNumberUtils does not accept as a global number, such as text
					// containing letters, needs a second confirmation before it is added; valid
					// numbers are added at once. The name is not checked.
					if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
						Msg.confirm(FrmContact.this, "输入的号码非正确的电话号码，确定添加吗？",
								"号码输入有误", new MsgCallback() {
									public void callBack(Boolean result) {
										if (result != null && result) {
											addContact(name, number);
										}
									}
								});

					} else {
						addContact(name, number);
					}
				}
			}
		}, "确定", "取消");
	}

	private void showDeleteContactDialog() {
		Msg.confirm(this, "确认删除该联系人吗？", "删除联系人", new MsgCallback() {
			public void callBack(Boolean result) {
				if (result != null && result) {					 
					// The row to delete is taken from the ListView's checked item position.
					int checkedIndex = listContact.getCheckedItemPosition();
					ContactModel item = (ContactModel) listContact
							.getItemAtPosition(checkedIndex);
					boolean deleteResult = false;
					// As in addContact, an exception counts as a failed delete, and only success
					// reloads the list.
					try {
						deleteResult = Request.getRequest().deleteContact(
								item.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (deleteResult) {
						Msg.showInfo(FrmContact.this, "删除成功！");
						getContactList();
					} else {
						Msg.showInfo(FrmContact.this, "删除失败！");
					}
				}
			}
		});
	}

	private void contactItemSelected(int selectedIndex) {
		ListModelAdapterWithButton<ContactModel> adapter = (ListModelAdapterWithButton<ContactModel>) listContact
				.getAdapter();
		// The selection is stored in the adapter, so a reload that installs a new adapter replaces
		// it.
		adapter.setItemIndex(selectedIndex);
		this.btnDeleteContact.setEnabled(adapter.getItemIndex() != -1);
	}
}
