-- Folder 0, level 2: 1 electron(s), target zone left.
level{ground = "L_Ground3.png", scale = 1.3, target = {3, 193, 236}, score = {2, 10, 20, 40, 5, 7}, clouds = 4,
	{1, 5.79, 2.01}}
