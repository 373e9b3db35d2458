-- Folder 0, level 8: 1 electron(s), target zone right.
level{ground = "L_Ground1.png", scale = 1.3, target = {3, 612, 217}, score = {2, 14, 28, 56, 5, 6}, clouds = 4,
	{2, 2.23, 2.01, -2.02, 0.29}}
