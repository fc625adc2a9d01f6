/*
 * Keeps local backups of the app's mission database file and per-case video folders, and restores
 * one of them. A backup starts in startBackup, which runs calcSizeTask on a worker thread to
 * gather files into databaseFiles and videoDirs and add up their sizes. The handler then checks
 * free space and runs backupTask, which copies into a new folder under PubDef.BACKUP_PATH and
 * posts progress and the outcome back to the handler. Restore calls backupCurrentData up to three
 * times on a worker thread: snapshot, replace and, on failure, roll back. refreshBackupList
 * rescans the backup folder after each change and feeds the list adapter.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.comparators.BackupEntityComparator;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.log.record.ContentRecord;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.garralin.cloudquery_cqhxjs.wyjz.media.BackupAdapter;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BackupActivity extends BaseActivity {

	private View recoveryLayout;
	private TextView dirNameText;
	private ListView backupListView;
	private Button backupButton;
	private TextView saveSpaceText;
	private TextView spaceText;
	private TextView recoveryText;
	private BackupAdapter backupAdapter;
	private ProgressDialog progressDialog;
	private DataExportDialog backupProgress;
	/**
	 * Byte total that calcSizeTask builds up; the handler compares it with free space and uses it
	 * as the progress maximum.
	 */
	private long totalSize;
	/**
	 * Bytes copied so far, added up on the main thread from progress messages.
	 */
	private long copiedSize;
	/**
	 * Relative name of the backup folder now being written, ending in a separator; the failure
	 * branch of the handler uses it to find that folder and log it.
	 */
	private String backupUserDir;
	private List<PubDef.BackupEntity> backupEntries = new ArrayList<>();
	/**
	 * Outcome of the last copyFile or copyDir call, shared by the backup and restore paths.
	 */
	private boolean copySucceeded = true;
	/**
	 * Error text that the copy helpers append to; it is cleared before each backup or restore and
	 * shown in the failure toasts.
	 */
	private StringBuffer errorMessages = new StringBuffer();
	/**
	 * Files to copy, filled either by calcSizeTask or by backupCurrentData, and read by whichever
	 * task runs next, so the two paths must not run at the same time.
	 */
	private List<File> databaseFiles = new ArrayList<>();
	private List<File> videoDirs = new ArrayList<>();

    /**
     * Sizes under 1 MiB are shown in KB, so 1536 gives "1.50KB" and even 512 gives "0.50KB";
     * 5242880 gives "5.00MB". Only an exact zero gives "0B".
     */
    private String formatSize(long length) {  
    	DecimalFormat fnum = new DecimalFormat("#0.00");
    	if (length == 0) {  
            return "0B";  
        }  
        if (length < 1024 * 1024) {  
        	return fnum.format(length * 1.0 / 1024) + "KB"; 
        } else if (length < 1024 * 1024 * 1024) {  
        	return fnum.format(length * 1.0 / 1024 / 1024) + "MB"; 
        } else {  
        	return fnum.format(length * 1.0 / 1024 / 1024 / 1024) + "GB"; 
        }
    }
    
    /**
     * Rebuilds backupEntries from the subfolders of the backup path, so it runs after every
     * backup, failed backup or delete.
     */
    private void refreshBackupList(){
    	backupEntries.clear();
    	File dir = new File(PubDef.BACKUP_PATH);
		if(dir.exists()){
			File[] children = dir.listFiles();
			if(null!=children&&children.length>0){
				for(int i=0;i<children.length;i++){
					if(null!=children[i]&&children[i].isDirectory()){
						// Folders whose names carry the marker that deleteBackupDir adds were left
						// by a failed backup, so they are removed here rather than listed.
						if(children[i].getName().contains("失败")){
							// 清除失败的备份记录
							FileUtil.deleteAllFilesOfDir(children[i],true);
						}else if(children[i].getName().contains("_rec_old")){
							// 临时还原目录
						}else{
							PubDef.BackupEntity backupEntity = new PubDef.BackupEntity();
							backupEntity.fileName = children[i].getName();
							try {
								// If the size can't be read, the entry is still listed, with its
								// size left at the default.
								backupEntity.fileSize = FileUtil.getDirSize(children[i]);
							} catch (IOException e) {
								e.printStackTrace();
							}
							backupEntries.add(backupEntity);
						}
					}
				}
			}
		}
		// With no entries the layout is hidden and the method returns before sorting, trimming or
		// building the adapter.
		if(null!=backupEntries&&backupEntries.size()!=0){
			recoveryLayout.setVisibility(View.VISIBLE);
		}else{
			recoveryLayout.setVisibility(View.INVISIBLE);
			return;
		}
    	// Order comes from BackupEntityComparator; the trim below keeps whatever it places first.
    	Collections.sort(backupEntries, new BackupEntityComparator());
		// Only three backups are kept. With five entries, the loop deletes the folders at indices
		// 4 and 3 from disk and from the list, and walks backwards so removals don't shift indices
		// still to be visited.
		if(backupEntries.size()>3){
			for(int i=backupEntries.size()-1;i>=3;i--){
				File fi = new File(PubDef.BACKUP_PATH+File.separator+backupEntries.get(i).fileName);
				if(null!=fi){
					FileUtil.deleteAllFilesOfDir(fi,true);
					backupEntries.remove(i);
				}
			}
		}
		// The adapter and its recover/delete listener are built once; later refreshes hand it the
		// refilled list.
		if(null==backupAdapter){
			backupAdapter = new BackupAdapter(backupEntries);
			backupAdapter.setListener(new BackupAdapter.OnBackupActionListener() {
				
				@Override
				public void onRecover(final PubDef.BackupEntity entity) {
					// Each action asks for confirmation first, and only the positive button goes
					// on to restoreBackup or deleteBackup.
					MessageDialog2 mDialog=new MessageDialog2(BackupActivity.this,null,"本地数据将还原到备份时间点\n确定还原？",4);
					mDialog.setHighlight("本地数据将还原到备份时间点");
					mDialog.setListener(new MessageDialog2.OnMessageListener() {
						
						@Override
						public void onPositive(MessageDialog2 messageDialog) {
							messageDialog.dismiss();
							restoreBackup(entity);
						}
						
						@Override
						public void onNegative(MessageDialog2 messageDialog) {
							messageDialog.dismiss();
						}
					});
					mDialog.show();
					mDialog.setSize(0.85d, 0.22d);
				}
	
				@Override
				public void onDelete(final PubDef.BackupEntity entity) {
					MessageDialog2 mDialog=new MessageDialog2(BackupActivity.this,null,"确定删除？",1);
					mDialog.setListener(new MessageDialog2.OnMessageListener() {
						
						@Override
						public void onPositive(MessageDialog2 messageDialog) {
							messageDialog.dismiss();
							deleteBackup(entity);
						}
						
						@Override
						public void onNegative(MessageDialog2 messageDialog) {
							messageDialog.dismiss();
						}
					});
					mDialog.show();
					mDialog.setSize(0.85d, 0.22d);
				}
					
			});
			backupListView.setAdapter(backupAdapter);
		}else{
			backupAdapter.setBackupEntities(backupEntries);
		}
    }
    
	/**
	 * Deletes the chosen backup folder from disk, updates the list and space tip, and writes an
	 * operate log entry with the folder name.
	 */
	private void deleteBackup(PubDef.BackupEntity entity) {
		byte[] backup_path = new byte[10];
		new String(backup_path);
		
		File backupFile = new File(PubDef.BACKUP_PATH + File.separator + entity.fileName);
		FileUtil.deleteAllFilesOfDir(backupFile,true);
		backupEntries.remove(entity);
		// When the last entry goes, the whole section is hidden instead of redrawing an empty
		// list.
		if(backupEntries.size()>0){
			backupAdapter.notifyDataSetChanged();
		}else{
			recoveryLayout.setVisibility(View.INVISIBLE);
		}
		refreshSpaceTip();
		
		// 记录删除历史
		ContentRecord cr = new ContentRecord();
		cr.setTitle("data_backup_del");
		cr.setTimeFromDate(new Date());
		cr.setEnabled(true);
		cr.setContent(entity.fileName);
		LogWriter.writeOperateLog(m_Activity, cr);
	}
    
	/**
	 * File.delete removes only an empty directory, so a folder with content is renamed with a
	 * marker suffix instead, and refreshBackupList deletes it on its next scan. Returns true if
	 * the folder is absent or deleted, otherwise the rename result.
	 */
	private boolean deleteBackupDir(String dirname){
		File dir = new File(PubDef.BACKUP_PATH + File.separator + dirname);
		if(dir.exists()&&!dir.delete()){
			return dir.renameTo(new File(PubDef.BACKUP_PATH + File.separator + dirname + "(失败)"));
		}
		return true;
	}
	
	/**
	 * Copies wyjz.db and every video folder found under src into the same relative layout under
	 * dest, and stops at the first failed copy. dest must end with a separator, because the
	 * database folder is joined as dest + "database". It clears and refills databaseFiles and
	 * videoDirs, so afterwards they list the files found under src.
	 */
	private boolean backupCurrentData(String src, String dest){
		databaseFiles.clear();
    	videoDirs.clear();
    	
    	// 重要数据库
		File dbFile = new File(src + File.separator + "database" + File.separator + "wyjz.db");
		if(dbFile.exists()){
			databaseFiles.add(dbFile);
		}
		
		// 视频数据
		File appDir = new File(src);
		// Video folders are looked for one level down: in each subfolder of src other than the
		// database, cloud and log folders, a child named video in any letter case is taken.
		if(appDir.exists() && appDir.isDirectory()){
			File[] children = appDir.listFiles();
			if(null!=children&&children.length>0){
				for(int i=0;i<children.length;i++){
					if(null!=children[i]&&children[i].exists() && !children[i].isFile()
							&& !children[i].getName().equals("database")
							&&!children[i].getName().equals("cloud")
							&&!children[i].getName().equals("日志")){
						File[] caseNoDirs = children[i].listFiles();
						if(null!=caseNoDirs&&caseNoDirs.length!=0){
							for(int j=0;j<caseNoDirs.length;j++){
								if(null!=caseNoDirs[j]&&caseNoDirs[j].exists()&&caseNoDirs[j].isDirectory()){
									if(caseNoDirs[j].getName().equalsIgnoreCase("video")){
										videoDirs.add(caseNoDirs[j]);
									}
								}
							}
						}
					}
				}
			}
		}
		
		if(null!=databaseFiles&&databaseFiles.size()>0){
			for(File f : databaseFiles){
				if(f.exists()&&f.isFile()){
					String destFileName = f.getName();
					copySucceeded = FileUtil.copyFile(f.getParent(), destFileName, dest + "database", destFileName, null, errorMessages);
					if(!copySucceeded){
						return false;
					}
				}
			}
		}
		
		if(null!=videoDirs&&videoDirs.size()>0){
			for(File f : videoDirs){
				if(f.exists()&&f.isDirectory()){
					// The relative path is cut at src plus a separator.
					String path = f.getPath().substring((src + File.separator).length());
					copySucceeded = FileUtil.copyDir(f.getPath(), dest + path, null, errorMessages);
					if(!copySucceeded){
						return false;
					}
				}
			}
		}
		
		return true;
	}
    
    /**
     * Runs on a worker thread. It fills the shared lists and totalSize, then posts 1 if the
     * database file is missing or 2 when the scan is done.
     */
    Runnable calcSizeTask = new Runnable() {
		
		@Override
		public void run() {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
	    	// 重要数据库
			File dbFile = new File(SurveyApp.MISSION_DB_PATH);
			if(!dbFile.exists()){
				LogWriter.writeErrorLog(m_Activity, "待备份文件wyjz.db不存在");
				handler.sendEmptyMessage(1);
				return;
			}
				
			// The lists and totalSize were cleared in startBackup, so this pass starts from zero.
			databaseFiles.add(dbFile);
			totalSize += dbFile.length();
			
			// 视频数据
			File appDir = new File(SurveyApp.WYJZ_PATH);
			if(appDir.exists() && appDir.isDirectory()){
				File[] children = appDir.listFiles();
				if(null!=children&&children.length>0){
					for(int i=0;i<children.length;i++){
						if(null!=children[i]&&children[i].exists() && !children[i].isFile()
								&& !children[i].getName().equals("database")
								&&!children[i].getName().equals("cloud")
								&&!children[i].getName().equals("日志")){
							File[] caseNoDirs = children[i].listFiles();
							if(null!=caseNoDirs&&caseNoDirs.length!=0){
								for(int j=0;j<caseNoDirs.length;j++){
									if(null!=caseNoDirs[j]&&caseNoDirs[j].exists()&&caseNoDirs[j].isDirectory()){
										if(caseNoDirs[j].getName().equalsIgnoreCase("video")){
											try {
												// The folder is added before its size is read, so
												// when getDirSize fails it is still copied but not
												// counted in totalSize.
												videoDirs.add(caseNoDirs[j]);
												totalSize += FileUtil.getDirSize(caseNoDirs[j]);
											} catch (IOException e) {
												e.printStackTrace();
												LogWriter.writeErrorLog(m_Activity, "获取备份文件" + caseNoDirs[j].getAbsolutePath() + "大小失败: " + e.getMessage());
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
			handler.sendEmptyMessage(2);
		}
	};
	
	/**
	 * Runs on a worker thread after the space check. It copies the gathered files into a new dated
	 * folder and posts 3 with the failing relative path, or 6 when everything is copied.
	 */
	Runnable backupTask = new Runnable() {
		
		@Override
		public void run() {
			copiedSize = 0;
			SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
			// With username "u1" the folder is "u1_backup_" plus Common.getTimeCatalog() plus a
			// separator; if no username is saved, the name starts with "_backup_".
			backupUserDir = sp.getString("username", "") + "_backup_" + Common.getTimeCatalog() + File.separator;
			
			if(null!=databaseFiles&&databaseFiles.size()>0){
				for(File f : databaseFiles){
					if(f.exists()&&f.isFile()){
						// The cut assumes the file lies under WYJZ_PATH. For WYJZ_PATH +
						// "/database/wyjz.db", path is "database/wyjz.db" and destFileDir is
						// "database/".
						String path = f.getPath().substring((SurveyApp.WYJZ_PATH + File.separator).length());
						String destFileName = f.getName();
						String destFileDir = path.substring(0, path.indexOf(destFileName));
						// This Handler is passed to the copy helpers, which is how the progress
						// messages reach the main thread.
						copySucceeded = FileUtil.copyFile(f.getParent(), destFileName, PubDef.BACKUP_PATH + File.separator + backupUserDir + destFileDir, destFileName, handler, errorMessages);
						if(!copySucceeded){
							Message msg = new Message();
							msg.what = 3;
							msg.obj = destFileDir+destFileName;
							handler.sendMessage(msg);
							return;
						}
					}
				}
			}
			
			if(null!=videoDirs&&videoDirs.size()>0){
				for(File f : videoDirs){
					if(f.exists()&&f.isDirectory()){
						String path = f.getPath().substring((SurveyApp.WYJZ_PATH + File.separator).length());
						copySucceeded = FileUtil.copyDir(f.getPath(), PubDef.BACKUP_PATH + File.separator + backupUserDir + path, handler, errorMessages);
						if(!copySucceeded){
							Message msg = new Message();
							msg.what = 3;
							msg.obj = path;
							handler.sendMessage(msg);
							return;
						}
					}
				}
			}
			handler.sendEmptyMessage(6);
		}
	};
	
	/**
	 * Runs on the main thread. 1 means the database is missing, 2 means the size pass is done, 3
	 * means the backup failed (obj holds the relative path), 4 means the restore failed, 5 means
	 * the restore is done, 6 means the backup is done, and 99 is byte progress.
	 */
	private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 5) {
            	progressDialog.dismiss();
            	ToastUtil.showMsg(m_Activity, "数据还原成功！");
                MissionDbManager.getInstance(BackupActivity.this).closeDb();
            }else if (msg.what == 4) {
            	progressDialog.dismiss();
            	ToastUtil.showMsg(m_Activity, "数据还原失败！" + errorMessages.toString());
                // The snapshot copied back may have replaced wyjz.db on disk.
                MissionDbManager.getInstance(BackupActivity.this).closeDb();
            }else if (msg.what == 1) {
            	progressDialog.dismiss();
            	ToastUtil.showMsg(m_Activity, "备份数据库文件不存在！");
            }else if (msg.what == 2) {
            	progressDialog.dismiss();
            	// totalSize is compared with the free space on the same storage that
            	// refreshSpaceTip reports.
            	if(totalSize > getAvailableSpace()){
            		ToastUtil.showMsg(app, "可用存储空间不足！");
            		LogWriter.writeErrorLog(m_Activity, "数据备份失败：可用存储空间不足");
            	}else{
            		// 备份
            		backupProgress = new DataExportDialog(m_Activity);
            		backupProgress.setTitle("数据备份");
            		backupProgress.setDescription("数据备份中……");
            		backupProgress.setCancelable(false);
            		backupProgress.show();
                	// The thread is started before the first progress update; copiedSize was reset
                	// in startBackup, so the dialog opens at 0 of totalSize.
                	new Thread(backupTask).start();
                	backupProgress.updateProgress
                		(copiedSize, totalSize);
            	}
            }else if (msg.what == 3) {
            	backupProgress.dismiss();
            	
            	String destFileDirName = (String) msg.obj;
            	// The folder is cleaned up only when a path came with the message; deleteBackupDir
            	// may only rename it, and refreshBackupList below then removes the renamed folder.
            	if(!TextUtils.isEmpty(destFileDirName)){
            		deleteBackupDir(new File(backupUserDir).getName()); // 删除失败的备份目录
            	}
            	
            	ContentRecord cr = new ContentRecord();
        		cr.setTitle("data_backup");
        		cr.setTimeFromDate(new Date());
        		// Disabled marks this backup entry as failed; the success branch logs the same
        		// title with it enabled.
        		cr.setEnabled(false);
        		cr.setContent(backupUserDir);
        		LogWriter.writeOperateLog(m_Activity, cr);
            	
            	refreshBackupList();
                refreshSpaceTip();
            	ToastUtil.showMsg(m_Activity, "数据备份失败！" + errorMessages.toString());
            	LogWriter.writeErrorLog(m_Activity, "数据备份失败：" + destFileDirName + ", " + errorMessages);
            }else if (msg.what == 99) {
            	// The payload is cast to Integer, so anything posting 99 must send the bytes of
            	// that step as an Integer.
            	copiedSize += (Integer)msg.obj;
            	backupProgress.updateProgress
            		(copiedSize, totalSize);
            }else if (msg.what == 6) {
            	// backupTask posts 6 after its last copy, so the dialog closes only once every
            	// file has been copied.
            		backupProgress.dismiss();
            		
            		ContentRecord cr = new ContentRecord();
            		cr.setTitle("data_backup");
            		cr.setTimeFromDate(new Date());
            		cr.setEnabled(true);
            		cr.setContent(backupUserDir);
            		LogWriter.writeOperateLog(m_Activity, cr);
            		
            		refreshBackupList();
                    refreshSpaceTip();
	        		
	        		final MessageDialog2 mDialog = new MessageDialog2(m_Activity, getResources().getString(R.string.backup_tip), "备份成功", 5);
                    List<String> highlights = new ArrayList<>();
                    highlights.add("警告");
                    highlights.add("切勿");
                    mDialog.setHighlights(highlights);
                    mDialog.setButtonTexts(null, "知道了");
                    mDialog.setTitleHeight(-1.0F);
                    mDialog.setOperateHeight(-1.0F);
                    mDialog.setGravity(Gravity.LEFT);
                    mDialog.setListener(new MessageDialog2.OnMessageListener() {
                        public void onPositive(MessageDialog2 messageDialog) {
                            messageDialog.dismiss();
                        }

                        public void onNegative(MessageDialog2 messageDialog) {
                            messageDialog.dismiss();
                        }
                    });
                    mDialog.show();
                    mDialog.setSize(0.95D, 0.55D);
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		
		setTitle("数据备份");
		
		initViews();
		refreshBackupList();
	}

	private void initViews() {
		recoveryLayout = findViewById(R.id.activity_backup_recovery_layout);
		dirNameText = (TextView) findViewById(R.id.activity_backup_dirname_tv);
		backupListView = (ListView) findViewById(R.id.activity_backup_lv);
		backupButton = (Button) findViewById(R.id.activity_backup_backup_btn);
		saveSpaceText = (TextView) findViewById(R.id.activity_backup_savespace_tv);
		spaceText = (TextView) findViewById(R.id.activity_backup_space_tv);
		recoveryText = (TextView) findViewById(R.id.activity_backup_recovery_tv);
		
		dirNameText.setText("智能调查备份数据2018");
		backupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startBackup();
			}
		});
		
		// The space tip is filled before the other texts are styled because it builds its own
		// styled text.
		refreshSpaceTip();
		
		String saveSpaceStr = saveSpaceText.getText().toString();
		SpannableString saveSpaceSS = new SpannableString(saveSpaceStr);
		// The layout text must contain both markers with the first before the second; otherwise
		// the span range is invalid and setSpan throws.
		int firstNum = saveSpaceStr.indexOf("最近") + "最近".length();
		int lastNum = saveSpaceStr.indexOf("次");
		saveSpaceSS.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.red)),
				firstNum, lastNum, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		saveSpaceSS.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this, 16)),
				firstNum, lastNum, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		saveSpaceText.setText(saveSpaceSS);
		
		String recoveryTextStr =  recoveryText.getText().toString();
		SpannableString recoveryTextSS = new SpannableString(recoveryTextStr);
		// Everything from the first occurrence of that character to the end is shown in red.
		int start = recoveryTextStr.indexOf("将");
		recoveryTextSS.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.red)),
				start, recoveryTextStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		recoveryText.setText(recoveryTextSS);
	}
	
	/**
	 * Shows a non-cancellable progress dialog and restores on a worker thread, posting 5 on
	 * success or 4 on failure.
	 */
	private void restoreBackup(final PubDef.BackupEntity entity){
		
		if(progressDialog==null){
			progressDialog=new ProgressDialog(this);
			Common.SetProgressDialog(progressDialog, 0);
		}
		progressDialog.setTitle("还原中…");
		progressDialog.setCancelable(false);
		progressDialog.show();
		errorMessages.setLength(0);
		
    	new Thread(new Runnable() {

			@Override
			public void run() {
				// Step one snapshots the current data into a folder named after the backup plus
				// "_rec_old", which refreshBackupList skips, so a failed restore has something to
				// roll back to. If the snapshot fails, nothing has been deleted yet.
				if(!backupCurrentData(SurveyApp.WYJZ_PATH, PubDef.BACKUP_PATH + File.separator + entity.fileName + "_rec_old" + File.separator)){
					Message msg=new Message();
					msg.what = 4;
					handler.sendMessage(msg);
					return;
				}
				
				// The lists still hold what the snapshot copied, so these loops delete the current
				// database and video folders before the backup is copied in.
				for(File f : databaseFiles){
					if(f.exists()&&f.isFile()){
						f.delete();
					}
				}
				for(File f : videoDirs){
					if(f.exists()&&f.isDirectory()){
						FileUtil.deleteAllFilesOfDir(f,true);
					}
				}
				// backupCurrentData clears and refills databaseFiles and videoDirs from the backup
				// folder here. If this copy fails, the snapshot is copied back and 4 is sent.
				if(backupCurrentData(PubDef.BACKUP_PATH + File.separator + entity.fileName, 
						SurveyApp.WYJZ_PATH + File.separator)){
					Message msg=new Message();
					msg.what = 5;
					handler.sendMessage(msg);
				}else{
					backupCurrentData(PubDef.BACKUP_PATH + File.separator + entity.fileName + "_rec_old",
							SurveyApp.WYJZ_PATH + File.separator);
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	
	/**
	 * Builds the free-space line and colours and enlarges the part from the formatted size to the
	 * end; the storage label follows the same mounted check as getAvailableSpace.
	 */
	private void refreshSpaceTip() {
		String spaceStr = formatSize(getAvailableSpace());
		String spaceTip = "3、空间提示：" + (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)? "SD卡" : "内部存储") + "剩余空间" + spaceStr;
		SpannableString spaceTipSS = new SpannableString(spaceTip);
		int startIndex = spaceTip.indexOf(spaceStr);
		spaceTipSS.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.red)),
				startIndex, spaceTip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spaceTipSS.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this, 16)),
				startIndex, spaceTip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spaceText.setText(spaceTipSS);
	}
	
	/**
	 * Asks the SD card helper when external storage is mounted, and the internal storage helper
	 * otherwise.
	 */
	private long getAvailableSpace(){
		long avaliableSpace;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			avaliableSpace = FileUtil.getSDAvailableSize();
		}else{
			avaliableSpace = FileUtil.getRomAvailableSize();
		}
		return avaliableSpace;
	}
	
	/**
	 * Resets the counters, shared lists and error text before the size pass, so totals from an
	 * earlier run don't carry over.
	 */
	private void startBackup() {
		copiedSize = 0;
		totalSize = 0;
		databaseFiles.clear();
		videoDirs.clear();
		errorMessages.setLength(0);
		
		if(progressDialog==null){
			progressDialog=new ProgressDialog(this);
			Common.SetProgressDialog(progressDialog, 0);
		}
		progressDialog.setTitle("备份文件大小计算中…");
		progressDialog.show();
    	new Thread(calcSizeTask).start();
	}
	
}
